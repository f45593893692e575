/*
 * Models one selectable QOS metric type as a terminal wizard state that can also build a metric of
 * that type. The static createState maps an integer type code to a localized display name, a
 * summary taken from the metric class, and an icon key, then stores the code in the new state.
 * Later, createMetric switches on the same stored code to build a fresh metric object. Both
 * switches and the LO..HI range must stay in step, because NewMetricState builds one state for
 * every code in that range.
 */
package webtool.loadtest.sim.qos.view.wizard;

import com.ellelia.gui.TerminalWizardState;
import com.ellelia.gui.WizardChangeEvent;
import com.ellelia.gui.WizardModel;
import com.ellelia.simulator.qos.MetricFactory;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppLogger;

import webtool.loadtest.sim.qos.metric.CountMetric;
import webtool.loadtest.sim.qos.metric.CustomMetric;
import webtool.loadtest.sim.qos.metric.ErrorRatioMetric;
import webtool.loadtest.sim.qos.metric.LatencyMetric;
import webtool.loadtest.sim.qos.metric.LossMetric;
import webtool.loadtest.sim.qos.metric.MonitorMetric;
import webtool.loadtest.sim.qos.metric.PercentileMetric;
import webtool.loadtest.sim.qos.metric.ReferenceMetric;
import webtool.loadtest.sim.qos.metric.StatisticMetric;
import webtool.loadtest.sim.qos.metric.ThroughputMetric;

/**
 * Each instance is one choice shown in the wizard and, as a MetricFactory, also builds metrics for
 * that choice.
 */
public class MetricState extends TerminalWizardState implements MetricFactory {

    /**
     * STR_ values are resolved from the resource bundle once, when the class loads, and become
     * display names; the NL_ values are plain icon keys passed to the wizard state.
     */
    private static final String STR_STATISTIC_METRIC = ResourceBundleManager.getString("statistic.metric");
    private static final String NL_STATISTIC_METRIC = "StatisticMetric";

    private static final String STR_COUNT_METRIC = ResourceBundleManager.getString("count.metric");
    private static final String NL_COUNT_METRIC = "CountMetric";

    private static final String STR_THROUGHPUT_METRIC = ResourceBundleManager.getString("throughput.metric");
    private static final String NL_THROUGHPUT_METRIC = "ThroughputMetric";

    private static final String STR_LOSS_METRIC = ResourceBundleManager.getString("loss.metric");
    private static final String NL_LOSS_METRIC = "LossMetric";

    private static final String STR_LATENCY_METRIC = ResourceBundleManager.getString("latency.metric");
    private static final String NL_LATENCY_METRIC = "LatencyMetric";

    private static final String STR_MONITOR_METRIC = ResourceBundleManager.getString("monitor.metric");
    private static final String NL_MONITOR_METRIC = "MonitorMetric";

    private static final String STR_ERROR_RATIO_METRIC = ResourceBundleManager.getString("error.ratio.metric");
    private static final String NL_ERROR_RATIO_METRIC = "ErrorRatioMetric";

    private static final String STR_REFERENCE_METRIC = ResourceBundleManager.getString("reference.metric");
    private static final String NL_REFERENCE_METRIC = "ReferenceMetric";

    private static final String STR_CUSTOM_METRIC = ResourceBundleManager.getString("custom.metric");
    private static final String NL_CUSTOM_METRIC = "CustomMetric";


    // order of the metric types matters! don't mess up 
    public static final int LO = 1;
    /**
     * Codes run from LO to HI with no gaps, because NewMetricState creates a state for every
     * integer in LO..HI inclusive and adds them in code order; with LO 1 and HI 10 the wizard gets
     * ten choices. A new type needs an unused code, a case in both switches, and HI moved if it
     * comes last.
     */
    public static final int STATISTIC = LO;
    public static final int COUNT = 2;
    public static final int THROUGHPUT = 3;
    public static final int LOSS = 4;
    public static final int PERCENTILE = 5;
    public static final int LATENCY = 6;
    public static final int MONITOR = 7;
    public static final int ERR_RATIO = 8;
    public static final int REFERENCE = 9;
    public static final int CUSTOM = 10;
    public static final int HI = CUSTOM;

    /**
     * Builds the wizard state for one code; the code is kept as given, so a later createMetric
     * call on the result uses the same switch value.
     */
    public static MetricState createState(int type) {
        String name = "";
        String desc = "";
        String icon = "";
        switch (type) {
            case STATISTIC:
                name = STR_STATISTIC_METRIC;
                desc = StatisticMetric.SUMMARY;
                icon = NL_STATISTIC_METRIC;
                break;
            case COUNT:
                name = STR_COUNT_METRIC;
                desc = CountMetric.SUMMARY;
                icon = NL_COUNT_METRIC;
                break;
            case THROUGHPUT:
                name = STR_THROUGHPUT_METRIC;
                desc = ThroughputMetric.SUMMARY;
                icon = NL_THROUGHPUT_METRIC;
                break;
            case LOSS:
                name = STR_LOSS_METRIC;
                desc = LossMetric.SUMMARY;
                icon = NL_LOSS_METRIC;
                break;
            // Unlike the other cases, the percentile name comes from PercentileMetric.TYPE_NAME
            // rather than the bundle, and its icon key is a literal string.
            case PERCENTILE:
                name = PercentileMetric.TYPE_NAME;
                desc = PercentileMetric.SUMMARY;
                icon = "PercentileMetric";
                break;
            case LATENCY:
                name = STR_LATENCY_METRIC;
                desc = LatencyMetric.SUMMARY;
                icon = NL_LATENCY_METRIC;
                break;
            case MONITOR:
                name = STR_MONITOR_METRIC;
                desc = MonitorMetric.SUMMARY;
                icon = NL_MONITOR_METRIC;
                break;
            case ERR_RATIO:
                name = STR_ERROR_RATIO_METRIC;
                desc = ErrorRatioMetric.SUMMARY;
                icon = NL_ERROR_RATIO_METRIC;
                break;
            case REFERENCE:
                name = STR_REFERENCE_METRIC;
                desc = ReferenceMetric.SUMMARY;
                icon = NL_REFERENCE_METRIC;
                break;
            case CUSTOM:
                name = STR_CUSTOM_METRIC;
                desc = CustomMetric.SUMMARY;
                icon = NL_CUSTOM_METRIC;
                break;
            default: {
                // An unknown code is reported through AppLogger.firewall; if that call returns, a
                // state is still built with the initial name, description and icon values and the
                // unknown code.
                AppLogger.firewall("Unknown metric type: " + type);
            }
        }
        return new MetricState(type, name, desc, icon);
    }

    /**
     * Set once in the constructor and read only by createMetric to choose the metric class.
     */
    private int metricType;

    protected MetricState(int type, String name, String desc, String icon) {
        super(name, desc, icon);
        metricType = type;
    }

    /**
     * Hands this state to the wizard model as a change event, so the model reacts to this metric
     * type being chosen.
     */
    public void execute() {
        WizardModel model = getWizardModel();
        model.stateChanged(new WizardChangeEvent(this));
    }

    /**
     * Each call returns a new metric object, so repeated calls never share one instance.
     */
    public QOSMetric createMetric() {
        QOSMetric newMetric;
        switch (metricType) {
            case STATISTIC:
                newMetric = new StatisticMetric();
                break;
            case COUNT:
                newMetric = new CountMetric();
                break;
            case THROUGHPUT:
                newMetric = new ThroughputMetric();
                break;
            case LOSS:
                newMetric = new LossMetric();
                break;
            case PERCENTILE:
                newMetric = new PercentileMetric();
                break;
            case LATENCY:
                newMetric = new LatencyMetric();
                break;
            case MONITOR:
                newMetric = new MonitorMetric();
                break;
            case ERR_RATIO:
                newMetric = new ErrorRatioMetric();
                break;
            case REFERENCE:
                newMetric = new ReferenceMetric();
                break;
            case CUSTOM:
                newMetric = new CustomMetric();
                break;
            default: {
                AppLogger.firewall("Unknown metric type: " + metricType);
                // An unknown stored code is reported, then falls back to a StatisticMetric so
                // callers still receive a non-null metric.
                newMetric = new StatisticMetric();
            }
        }
        return newMetric;
    }
}
