package com.ellelia.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * RangeUtil: a range written with spaces around its dash covers the numbers between its bounds.
 */
public class RangeUtilTest {

  @Test
  public void rangeWithSpacedDashCoversInnerNumbers() {
    assertTrue(RangeUtil.isInRange("200 - 299, 302", 250));
  }
}
