package com.ellelia.tcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class TCMFileSelectionBoxTest {

  @Test
  public void refreshSelectsTheListedLocationItIsGiven() throws Exception {
    TCMClient client = new TCMClient() {
      @Override
      public String[] getOrderedFiles(String[] path) {
        return new String[] {"rules/a.rule", "rules/b.rule"};
      }

      @Override
      public String getCachePathPrefix() {
        return "host-80";
      }
    };
    TCMLocation select = new TCMLocation("rules", "b.rule", "host-80");
    CountDownLatch listed = new CountDownLatch(1);
    TCMFileSelectionBox box = new TCMFileSelectionBox(client, "rules", select, e -> listed.countDown());
    assertTrue(listed.await(10, TimeUnit.SECONDS));
    assertEquals(select, box.getSelectedLocation());
  }

  @Test
  public void refreshSetsTheListedModelOnTheEventThread() throws Exception {
    TCMClient client = new TCMClient() {
      @Override
      public String[] getOrderedFiles(String[] path) {
        return new String[0];
      }
    };
    TCMFileSelectionBox box = new TCMFileSelectionBox(null, "rules", null, null);
    boolean[] onEventThread = new boolean[1];
    CountDownLatch modelSet = new CountDownLatch(1);
    box.addPropertyChangeListener("model", e -> {
      onEventThread[0] = SwingUtilities.isEventDispatchThread();
      modelSet.countDown();
    });
    box.refresh(client, null);
    assertTrue(modelSet.await(10, TimeUnit.SECONDS));
    assertTrue(onEventThread[0]);
  }
}
