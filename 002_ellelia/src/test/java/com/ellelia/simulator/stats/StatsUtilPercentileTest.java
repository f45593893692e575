package com.ellelia.simulator.stats;

import static org.junit.Assert.assertEquals;

import com.ellelia.simulator.api.output.SingleOutput;
import org.junit.Test;

/**
 * Load-test statistics: a percentile read without interpolation is the sample at its rank.
 */
public class StatsUtilPercentileTest {

  private static SingleOutput output(int exeTime) {
    SingleOutput so = new SingleOutput();
    so.setExeTime(exeTime);
    return so;
  }

  @Test
  public void medianWithoutInterpolationIsTheMiddleSample() {
    SingleOutput[] sorted = { output(10), output(20), output(30) };
    StatsUtil.usePercentileInterpolation(false);
    try {
      assertEquals(20.0, StatsUtil.getPercentile(0.5, sorted), 0.0);
    } finally {
      StatsUtil.usePercentileInterpolation(true);
    }
  }
}
