/*
 * Averages the "CPU" monitor series of a load-test output into a whole-number percentage shown in
 * the metric details. getMetric sets status to true and runs apply at once, so the caller gets a
 * finished metric. apply drops samples at both ends, scales the rest by 100 into longs for
 * LongStats, then divides the scale back out.
 */
package webtool.loadtest.sim.qos.metric.internal;

import com.ellelia.api.loadtest.LoadTestScriptArgs;
import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.api.output.data.LongStats;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.util.Branch;

import java.util.Vector;

public class AverageCpuMetric extends QOSMetric {
  private static final int SCALE = 100;
  private static final int FRONT_MARGIN = 10; // number of dirty initial stats to skip
  private static final int END_MARGIN = 3; // number of dirty final stats to skip
 private static final String NL_CPU = "CPU";
 private static final String NL_CPU_AVERAGE = "CPU Average = ";
 private static final String NL_PERCENT = " %";

  public static QOSMetric getMetric(LoadTestScriptArgs scriptArgs) {
    AverageCpuMetric metric = new AverageCpuMetric();
    metric.status = true;
    metric.apply(scriptArgs.getOutput());
    return metric;
  }

  public MetricView createControl(Branch parent) {
    return null;
  }

  public void apply(LoadTestOutput output) {
    Vector cpuGraphData = output.getMonitorOutputs(NL_CPU);
    LongStats stat = new LongStats();
    for (int i = 0; i < cpuGraphData.size(); i++) {
      // Indices 0 through 10 are skipped; with 20 samples, only indices 11 to 16 reach the
      // average.
      if (i <= FRONT_MARGIN) { continue; }
      if (i >= (cpuGraphData.size() - END_MARGIN)) { continue; }
      long v = (long)(((Double)cpuGraphData.elementAt(i)).doubleValue() * 100.0);
      stat.newValue(v);
    }
    // Truncates toward zero: a scaled average of 4237.5 becomes 42.
    int cpuAverage = (int)(stat.getAverage() / SCALE);
    setDetails(NL_CPU_AVERAGE + String.valueOf(cpuAverage) + NL_PERCENT);
  }
}
