/*
 * Averages the "Test Start Rate" graph, taken over all machines and profiles, into a whole number
 * written to the metric details. getMetric sets status to true and then runs apply. Points at both
 * ends of the series are dropped, each remaining y value is scaled by 100 into a long for
 * LongStats, and the scale is divided back out with truncation.
 */
package webtool.loadtest.sim.qos.metric.internal;

import com.ellelia.api.loadtest.LoadTestScriptArgs;
import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.api.output.data.LongStats;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.util.Branch;
import com.ellelia.util.GraphPoint;

import java.util.Map;
import java.util.Vector;

public class AverageHpsMetric extends QOSMetric {
  private static final int SCALE = 100;
  private static final int FRONT_MARGIN = 10; // number of dirty initial stats to skip
  private static final int END_MARGIN = 3; // number of dirty final stats to skip
  private static final String NL_HPS = "Test Start Rate"; // name of the HPS graph
  private static final String NL_HPS_AVERAGE = "HPS Average = ";
  
  public static QOSMetric getMetric(LoadTestScriptArgs scriptArgs) {
    AverageHpsMetric metric = new AverageHpsMetric();
    metric.status = true;
    metric.apply(scriptArgs.getOutput());
    return metric;
  }

  public MetricView createControl(Branch parent) {
    return null;
  }

  public void apply(LoadTestOutput output) {
    Map graphs = output.getGraphOutputs(output.getMachineNames(), output.getProfileNames());
    Object o = graphs.get(NL_HPS);
    // A missing graph, or one that is not a Vector, leaves the details unset.
    if (o instanceof Vector) {
      Vector graphData = (Vector)o;
      LongStats stat = new LongStats();
      for (int i = 0; i < graphData.size(); i++) {
        if (i <= FRONT_MARGIN) { continue; }
        // The upper bound is exclusive: with 20 points, index 17 and later are skipped, so indices
        // 11 to 16 are used.
        if (i >= (graphData.size() - END_MARGIN)) { continue; }
        GraphPoint gp = (GraphPoint)graphData.elementAt(i);
        long v = (long)(gp.y * 100.0);
        stat.newValue(v);
      }
      int hpsAverage = (int)(stat.getAverage() / SCALE);
      setDetails(NL_HPS_AVERAGE + String.valueOf(hpsAverage));
    }
  }
}
