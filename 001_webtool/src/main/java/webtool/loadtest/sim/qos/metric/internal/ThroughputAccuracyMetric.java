/*
 * Compares the number of test runs actually recorded with the number a load schedule called for,
 * and passes when they differ by at most 3 % either way. apply works only on a LoadTestOutputImpl:
 * it takes the area under each agent schedule curve as the scheduled count and counts runs across
 * all merged outputs. The output is kept in a field that getTestRunCount reads, so apply must set
 * it before counting. Any other output type, or a zero schedule, yields 100 % and fails.
 */
package webtool.loadtest.sim.qos.metric.internal;

import com.ellelia.api.loadtest.LoadTestScriptArgs;
import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.graph.KeySet;
import com.ellelia.simulator.output.LoadTestOutputImpl;
import com.ellelia.simulator.output.MergedOutput;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimOutputDescriptor;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;

import webtool.report.loadtest.TestReportContainer;

public class ThroughputAccuracyMetric extends QOSMetric {
  private static final int VERSION = 1;
  private static final int INACCURACY_THRESHOLD_PERCENT = 3;
  private static final String NL_DETAILS = "Inaccuracy % = ";
  private static final String NL_DESCRIPTION = "Inaccuracy must not exceed " + INACCURACY_THRESHOLD_PERCENT + " %";

  private LoadTestOutputImpl outputImpl;

  public static QOSMetric getMetric(LoadTestScriptArgs scriptArgs) {
    ThroughputAccuracyMetric metric = new ThroughputAccuracyMetric();
    metric.setNotes(NL_DESCRIPTION);
    metric.apply(scriptArgs.getOutput());
    return metric;
  }

  public MetricView createControl(Branch parent) {
    return null;
  }

  public void apply(LoadTestOutput output) {
    int inaccuracyPercent = 100;
    if (output instanceof LoadTestOutputImpl) {
      outputImpl = (LoadTestOutputImpl)output;

      double scheduled = getTotalScheduled(outputImpl.getSimOutputDescriptor());

      if (scheduled > 0) {
        // Signed ratio: 1025 runs against 1000 scheduled gives 0.025, truncated to 2 %, a pass;
        // 1040 gives 4 % and fails. The cast truncates toward zero, so -3.9 % becomes -3 and still
        // passes.
        double inaccuracy = (getTestRunCount() - scheduled) / scheduled;
        // convert to percentage
        inaccuracyPercent = (int)(inaccuracy * 100);
      }
    }

    // Both bounds are inclusive, so exactly 3 or -3 passes.
    status =  inaccuracyPercent <= INACCURACY_THRESHOLD_PERCENT  &&
              inaccuracyPercent >= -INACCURACY_THRESHOLD_PERCENT;
    setDetails(NL_DETAILS + String.valueOf(inaccuracyPercent));
  }

  private int getTestRunCount() {
    int runCount = 0;

    // Count plain SimRunnableOutput runs and the runs inside TestReportContainer outputs.

    MergedOutput mo = outputImpl.getOutput().getMergedOutput();
    // Merges every instance and every profile so runs from all of them are counted.
    ProfileOutput po = mo.merge(mo.getInstanceIDs(), mo.getProfileIDs());
    for (Enumeration<SimRunnableOutput> e = po.getOutputs(); e.hasMoreElements();) {
      SimRunnableOutput sro = e.nextElement();
      // A container's runs come from its contents, not from its own run count.
      if (sro instanceof TestReportContainer) {
        runCount += getTestRunCount((TestReportContainer)sro);
      }
      else {
        runCount += sro.getRunCount();
      }
    }

    return runCount;
  }

  private int getTestRunCount(TestReportContainer<SimRunnableOutput> container) {
    int runCount = 0;
    for (SimRunnableOutput sro : container.getOutputs(1)) {
      // Nested containers are skipped, so only one level inside a container is counted.
      if (!(sro instanceof TestReportContainer)) {
        runCount += sro.getRunCount();
      }
    }

    return runCount;
  }

  /**
   * Calculates area under the schedule curve.
   */
  private double getTotalScheduled(SimOutputDescriptor descriptor) {
    // Each pair of consecutive keys forms a trapezoid: width times the lower value plus half of
    // width times the rise. Keys (0, 10) and (60, 20) give 600 + 300 = 900.
    double area = 0;
    for (KeySet keySet : descriptor.getAgentSchedules()) {
      Key prevKey = null;
      for (Iterator k = keySet.getIterator(); k.hasNext();) {
        Key key = (Key) k.next();
        if (prevKey != null) {
          // adding area of a rectangular part
          area += (key.getArg() - prevKey.getArg()) * min(key.getValue(), prevKey.getValue());
          // adding area of a triangular part
          area += (key.getArg() - prevKey.getArg()) * diff(key.getValue(), prevKey.getValue()) /2f;
        }
        prevKey = key;
      }
    }

    String invocationModeStr = descriptor.getScenarioProperties().getProperty("scenario-invocation-mode");
    int invocationMode = -1;
    try {
      // A value parseInt cannot read makes it throw; the exception is logged and the mode stays
      // -1.
      invocationMode = Integer.parseInt(invocationModeStr);
    } catch (NumberFormatException e) {
      AppLogger.logException(e);
    }
    int timeFactor = 1;
    // Modes 1 and 2 divide the area by 60 and 3600; mode 0 and any other value leave it as is, so
    // 900 under mode 1 becomes 15.
    switch(invocationMode) {
    case 1:
      timeFactor = 60;
      break;
    case 2:
      timeFactor = 3600;
      break;
    case 0:
      timeFactor = 1;
      break;
    }
    return area /timeFactor;
  }

  private float min(float one, float another) {
    return one > another ? another : one;
  }

  /**
   * Absolute difference, used as the trapezoid's rise.
   */
  private float diff(float one, float another) {
    return one > another ? one - another : another - one;
  }

  public String getDescription() {
    return NL_DESCRIPTION;
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);

    int version = in.readIntVersion();
    switch (version) {
      case 1:
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  public void writeExternal(SerializationOutput out) throws IOException {
    out.startBufferingWrites();

    super.writeExternal(out);

    out.stopBufferingWrites();

    out.writeIntVersion(VERSION); // VERSION 1
  }
}
