package com.ellelia.monitor.custom;

import static org.junit.Assert.assertFalse;

import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserMethod;
import org.junit.Test;

/**
 * Custom monitor state: it follows the states of the channels after a collect.
 */
public class CustomMonitorTest {

  @Test
  public void monitorWhoseChannelsAllFailIsUnavailable() {
    CustomMonitor monitor = new CustomMonitor("custom");
    // A method without code fails when invoked.
    monitor.addCounter(new CustomChannel("channel", new UserMethod((UserCode) null)));
    monitor.collect();
    assertFalse(monitor.isAvailable());
  }
}
