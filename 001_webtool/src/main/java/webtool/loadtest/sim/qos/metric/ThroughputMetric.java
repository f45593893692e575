/*
 * Judges the load test's overall hit rate against an integer threshold. apply sums run counts over
 * the reports of execution modes 0 and 1 and divides by the test's duration in seconds. It scales
 * that per-second rate to the configured unit and compares result and threshold at four decimal
 * places using the operator. The value is kept in _lastResult and written into the details;
 * operator, rate and threshold are the persisted settings.
 */
package webtool.loadtest.sim.qos.metric;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.qos.Group;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import webtool.loadtest.sim.qos.OperatorConstants;
import webtool.loadtest.sim.qos.metric.view.ThroughputMetricView;

public class ThroughputMetric extends FilterableMetric implements OperatorConstants {

  private static final int VERSION = 1;
  private static final String STR_SUMMARY = ResourceBundleManager.getString("throughput.metric.summary"); //$NON-NLS-def$
  private static final String STR_FINAL_THROUGHPUT_MUST_BE = ResourceBundleManager.getString("final.throughput.must.be"); //$NON-NLS-def$
  private static final String STR_HPS = ResourceBundleManager.getString("hits.per.second"); //$NON-NLS-def$ 
  private static final String STR_HPM = ResourceBundleManager.getString("hits.per.minute"); //$NON-NLS-def$
  private static final String STR_HPH = ResourceBundleManager.getString("hits.per.hour"); //$NON-NLS-def$
  private static final String STR_HPD = ResourceBundleManager.getString("hits.per.day"); //$NON-NLS-def$
  public static final String SUMMARY = STR_SUMMARY;

  /**
   * Public localized rate labels. rate must equal one of them exactly for apply to scale the
   * result; otherwise the result stays per second.
   */
  public static final String HPS = STR_HPS;
  public static final String HPM = STR_HPM;
  public static final String HPH = STR_HPH;
  public static final String HPD = STR_HPD;

  /**
   * Seconds per minute, hour and day, used to turn hits per second into the chosen unit.
   */
  private static final int MINUTE_CONVERSION = 60;
  private static final int HOUR_CONVERSION = 60 * 60;
  private static final int DAY_CONVERSION = 60 * 60 * 24;

  /**
   * Scale for comparing at four decimal places: both sides are multiplied by it and truncated to
   * long.
   */
  private static final double ACCURRACY = 10000.0;

  private String operator = ""; //$NON-NLS-1$
  private String rate = ""; //$NON-NLS-1$
  /**
   * Whole-number threshold in the unit named by rate.
   */
  private int threshold = 0;

  private ApplyResult _lastResult;

  public class ApplyResult {

    double _result = 0;

    public double getResult() {
      return _result;
    }
  }

  public ApplyResult getLastResult() {
    return _lastResult;
  }

  public MetricView createControl(Branch parent) {
    return new ThroughputMetricView(this, parent);
  }

  @Override
  public void apply(LoadTestOutput output) {

    long runCount = 0;
    // Both execution modes count as hits, unlike StatisticMetric, which samples only mode 0.
    Vector<SimRunnableOutput> verifiedReports = getReports(output, new ExecutionMode(0));
    for (SimRunnableOutput out : verifiedReports) {
      runCount += out.getRunCount();
    }

    Vector<SimRunnableOutput> unverifiedReports = getReports(output, new ExecutionMode(1));
    for (SimRunnableOutput out : unverifiedReports) {
      runCount += out.getRunCount();
    }

    // Milliseconds from the output's start time to its stop time.
    long duration = output.getStopTime().getTime() - output.getStartTime().getTime();
    _lastResult = new ApplyResult();
    // Example: 1200 runs over 60000 ms give 1200 / 60.0 = 20 hits per second. A zero duration
    // gives Infinity, or NaN when runCount is also 0.
    _lastResult._result = runCount / (duration / 1000.0);

    // Per-minute multiplies by 60, so the example becomes 1200; an unmatched rate keeps the
    // per-second value.
    if (HPM.equals(rate)) {
      _lastResult._result *= MINUTE_CONVERSION;
    }
    else if (HPH.equals(rate)) {
      _lastResult._result *= HOUR_CONVERSION;
    }
    else if (HPD.equals(rate)) {
      _lastResult._result *= DAY_CONVERSION;
    }

    // Truncation compares to four decimals: 19.99996 becomes 199999 against 200000 for a threshold
    // of 20, so "==" fails and "<" passes. The cast turns Infinity into Long.MAX_VALUE and NaN
    // into 0.
    long wholeResult = (long) (_lastResult._result * ACCURRACY);
    long wholeThreshold = (long) (threshold * ACCURRACY);
    // An operator outside the six handled leaves status as it was.
    if ("<".equals(operator)) { //$NON-NLS-def$
      status = wholeResult < wholeThreshold;
    }
    else if (">".equals(operator)) { //$NON-NLS-def$
      status = wholeResult > wholeThreshold;
    }
    else if ("==".equals(operator)) { //$NON-NLS-def$
      status = wholeResult == wholeThreshold;
    }
    else if ("<=".equals(operator)) { //$NON-NLS-def$
      status = wholeResult <= wholeThreshold;
    }
    else if (">=".equals(operator)) { //$NON-NLS-def$
      status = wholeResult >= wholeThreshold;
    }
    else if ("!=".equals(operator)) { //$NON-NLS-def$
      status = wholeResult != wholeThreshold;
    }

    double prettyResult = makePrettyDouble(_lastResult._result);
    // Details show the rate label, " = " and the prettified value.
    setDetails(rate + " = " + Double.toString(prettyResult)); //$NON-NLS-def$

  }

  public String getOperator() {
    return this.operator;
  }

  public void setOperator(String operator) {
    this.operator = operator;
  }

  public int getThreshold() {
    return this.threshold;
  }

  public void setThreshold(int threshold) {
    this.threshold = threshold;
  }

  public String getRate() {
    return rate;
  }

  public void setRate(String rate) {
    this.rate = rate;
  }

  @Override
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    // Reads operator, rate and threshold in the order writeExternal writes them; threshold is an
    // int; only version 1 is accepted.
    int version = in.readIntVersion();
    switch (version) {
    case VERSION:
      operator = in.readUTF("operator"); //$NON-NLS-def$
      rate = in.readUTF("rate"); //$NON-NLS-def$
      threshold = in.readInt("threshold"); //$NON-NLS-def$
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  @Override
  public void writeExternal(SerializationOutput out) throws IOException {
    out.startBufferingWrites();
    super.writeExternal(out);
    out.stopBufferingWrites();
    out.writeIntVersion(VERSION);
    out.writeUTF(operator, "operator"); //$NON-NLS-def$
    out.writeUTF(rate, "rate"); //$NON-NLS-def$
    out.writeInt(threshold, "threshold"); //$NON-NLS-def$
  }

  @Override
  public String getSummary() {
    return STR_SUMMARY;
  }

  /**
   * Registers with the throughput subgroup of a MetricGroup; other groups are ignored.
   */
  @Override
  public void joinGroup(Group master) {
    if (master instanceof MetricGroup) {
      ((MetricGroup) master).throughput.addMember(this);
    }
  }

  @Override
  public String getDescription() {
    // Example: operator ">=", threshold 20 and the per-minute label give the must-be text followed
    // by ">= 20" and the label.
    String description = STR_FINAL_THROUGHPUT_MUST_BE + " "; //$NON-NLS-1$
    description += operator + ' ' + threshold + ' ' + rate;
    return description;
  }
}
