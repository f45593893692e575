package com.ellelia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * ExceptionUtil: each nested cause of a chain is printed once.
 */
public class ExceptionUtilTest {

  @Test
  public void eachNestedCauseIsPrintedOnce() {
    Exception root = new Exception("outer", new Exception("middle", new Exception("inner")));
    String trace = ExceptionUtil.getExceptionStackTrace(root);
    String nested = ExceptionUtil.STR_NESTED_EXCEPTION;
    int count = (trace.length() - trace.replace(nested, "").length()) / nested.length();
    assertEquals(trace, 2, count);
  }
}
