/*
 * Checks one named statistic from the load-test output against a threshold. apply first picks a
 * result resolver from the statistic's prefix. It then feeds the resolver the statistic's
 * attribute from every report in execution mode 0, together with that report's run count. It
 * resolves one value, stores it in _lastResult and compares it with threshold under the configured
 * operator to set status and details. Reports in execution mode 1 are not sampled; their presence
 * only adds a note. The persisted settings are the statistic, operator and threshold.
 */
package webtool.loadtest.sim.qos.metric;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.qos.Group;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import webtool.loadtest.sim.qos.AvgResultResolver;
import webtool.loadtest.sim.qos.MaxResultResolver;
import webtool.loadtest.sim.qos.MinResultResolver;
import webtool.loadtest.sim.qos.OperatorConstants;
import webtool.loadtest.sim.qos.ResultResolver;
import webtool.loadtest.sim.qos.ResultResolverConstants;
import webtool.loadtest.sim.qos.metric.view.StatisticMetricView;

public class StatisticMetric extends FilterableMetric implements ResultResolverConstants, OperatorConstants {

  private static final int VERSION = 1;

  private static final String STR_SUMMARY = ResourceBundleManager.getString("statistic.metric.summary"); //$NON-NLS-def$
  private static final String STR_UNKNOWN = ResourceBundleManager.getString("unknown"); //$NON-NLS-def$
  private static final String STR_VERIFIED_RESULTS_ONLY = ResourceBundleManager.getString("verified.results.only"); //$NON-NLS-def$
  public static final String SUMMARY = STR_SUMMARY;

  /**
   * Display name of the statistic; its prefix selects the resolver, and apart from one renaming it
   * is also the attribute key read from each report.
   */
  private String statistic = ""; //$NON-NLS-1$
  /**
   * Expected to be one of <, >, ==, <=, >=, !=; any other value leaves status unchanged on apply.
   */
  private String operator = ""; //$NON-NLS-1$
  private double threshold = 0;

  /**
   * Rebuilt by resetResolver at the start of every apply, so samples never carry over between
   * runs.
   */
  transient private ResultResolver resolver;

  /**
   * Null until an apply reaches resolution; a parse failure leaves the previous result in place.
   */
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
    return new StatisticMetricView(this, parent);
  }

  @Override
  public void apply(LoadTestOutput output) {

    resetResolver();

    String stat = this.statistic;
    // The display name "Std. Deviation (ms)" is mapped to the attribute key "Standard Deviation";
    // every other name is used as the key unchanged.
    if ("Std. Deviation (ms)".equals(stat)) { //$NON-NLS-def$
      stat = "Standard Deviation"; //$NON-NLS-def$
    }


    Vector<SimRunnableOutput> verifiedReports = getReports(output, new ExecutionMode(0));

    for (SimRunnableOutput out : verifiedReports) {

      Map<String, Object> attribs = out.getAttributes();
      Object attrib = attribs.get(stat);
      // Reports lacking the attribute are skipped, so if none match, the resolver resolves over
      // zero samples.
      if (attrib != null) {
        try {
          // The attribute is parsed from its string form and sampled together with the report's
          // run count.
          resolver.sample(Double.parseDouble(attrib.toString()), out.getRunCount());
        }
        catch (NumberFormatException e) {
          // One non-numeric value aborts the whole metric rather than skipping that report.
          reportFatalError(e);
          return;
        }
      }
    }

    String more = ""; //$NON-NLS-1$
    Vector<SimRunnableOutput> unverifiedReports = getReports(output, new ExecutionMode(1));
    // Execution-mode-1 reports only add the verified-only note; none of them is sampled.
    if (unverifiedReports.size() > 0) {
      more = STR_VERIFIED_RESULTS_ONLY;
    }

    _lastResult = new ApplyResult();
    _lastResult._result = resolver.resolveResult();

    // Double.compare orders NaN above every number and -0.0 below 0.0. Example: result 480.0,
    // operator "<=" and threshold 500.0 give a negative comparison, so status is true.
    if ("<".equals(operator)) { //$NON-NLS-def$
      status = Double.compare(_lastResult._result, threshold) < 0;
    }
    else if (">".equals(operator)) { //$NON-NLS-def$
      status = Double.compare(_lastResult._result, threshold) > 0;
    }
    else if ("==".equals(operator)) { //$NON-NLS-def$
      status = Double.compare(_lastResult._result, threshold) == 0;
    }
    else if ("<=".equals(operator)) { //$NON-NLS-def$
      status = Double.compare(_lastResult._result, threshold) <= 0;
    }
    else if (">=".equals(operator)) { //$NON-NLS-def$
      status = Double.compare(_lastResult._result, threshold) >= 0;
    }
    else if ("!=".equals(operator)) { //$NON-NLS-def$
      status = Double.compare(_lastResult._result, threshold) != 0;
    }

    double prettyResult = makePrettyDouble(_lastResult._result);
    // Details show the display name, " = ", the prettified value and the note; with no note a
    // trailing space remains.
    setDetails(statistic + " = " + Double.toString(prettyResult) + ' ' + more); //$NON-NLS-def$
  }

  /**
   * Fails the metric with an unknown-value detail and logs the cause; _lastResult is not touched.
   */
  private void reportFatalError(Exception e) {
    status = false;
    setDetails(statistic + " = " + STR_UNKNOWN); //$NON-NLS-def$
    AppLogger.logException(e);
  }

  /**
   * Prefixes are tested case-insensitively in the order MIN_S, MAX_S, AVG_S, STD, and the first
   * match wins. STD also uses the averaging resolver, and an unrecognized name is logged and falls
   * back to it too.
   */
  private void resetResolver() {
    if (StringUtil.startsWithIgnoreCase(statistic, MIN_S)) {
      resolver = new MinResultResolver();
    }
    else if (StringUtil.startsWithIgnoreCase(statistic, MAX_S)) {
      resolver = new MaxResultResolver();
    }
    else if (StringUtil.startsWithIgnoreCase(statistic, AVG_S)) {
      resolver = new AvgResultResolver();
    }
    else if (StringUtil.startsWithIgnoreCase(statistic, STD)) {
      resolver = new AvgResultResolver();
    }
    else {
      String s = ResourceBundleManager.getString("unrecognized.result.type.compound", new Object[] { statistic }); //$NON-NLS-def$
      AppLogger.logException(new IllegalArgumentException(s));
      resolver = new AvgResultResolver();
    }
  }

  public void setStatistic(String statistic) {
    this.statistic = statistic;
  }

  public String getStatistic() {
    return statistic;
  }

  public double getThreshold() {
    return threshold;
  }

  public void setThreshold(double threshold) {
    this.threshold = threshold;
  }

  public String getOperator() {
    return operator;
  }

  public void setOperator(String operator) {
    this.operator = operator;
  }

  @Override
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    super.readExternal(in);
    // Fields are read in the order writeExternal writes them (statistic, operator, threshold);
    // only version 1 is accepted.
    int version = in.readIntVersion();
    switch (version) {
    case VERSION:
      statistic = in.readUTF("statistic"); //$NON-NLS-def$
      operator = in.readUTF("operator"); //$NON-NLS-def$
      threshold = in.readDouble("threshold"); //$NON-NLS-def$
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
    out.writeUTF(statistic, "statistic"); //$NON-NLS-def$
    out.writeUTF(operator, "operator"); //$NON-NLS-def$
    out.writeDouble(threshold, "threshold"); //$NON-NLS-def$
  }

  @Override
  public String getSummary() {
    return STR_SUMMARY;
  }

  /**
   * Registers with the statistic subgroup of a MetricGroup; any other group is ignored.
   */
  @Override
  public void joinGroup(Group master) {
    if (master instanceof MetricGroup) {
      ((MetricGroup) master).statistic.addMember(this);
    }
  }

  @Override
  public String getDescription() {
    // A threshold of 500 appears as "500.0" here because a double is appended.
    String description = getStatistic() + " " + STR_MUST_BE + " "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-def$
    description += getOperator();
    description += " " + getThreshold(); //$NON-NLS-def$
    return description;
  }
}
