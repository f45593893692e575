package com.ellelia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProcessUtilTest {

  @Test(timeout = 30000)
  public void waitingEndsForACommandWithMoreOutputThanAPipeHolds() throws Exception {
    assertEquals(0, ProcessUtil.execAndWaitForProcess("head -c 1000000 /dev/zero"));
  }
}
