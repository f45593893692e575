/*
 * Builds the default quality-of-service metrics. createDefaultMetrics asks createDefaultMetric for
 * ids 0 through 4 in order and collects the results in an observable vector. The returned list
 * therefore holds, in order, a loss check, a failure-count check, a hit-rate check and two
 * average-time checks. Each metric gets a localized name, a fixed threshold and one of the
 * OperatorConstants operators.
 */
package webtool.loadtest.sim.qos;

import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.VectorObservable;

import java.util.Vector;

import webtool.loadtest.sim.qos.metric.CountMetric;
import webtool.loadtest.sim.qos.metric.LossMetric;
import webtool.loadtest.sim.qos.metric.StatisticMetric;
import webtool.loadtest.sim.qos.metric.ThroughputMetric;

/**
 * Factory class for creating QOSMetrics
 *
 */
public class QOSFactory {
    private final static String STR_100_SUCCESS = ResourceBundleManager.getString("100.success");
    private final static String STR_NO_FAILURES = ResourceBundleManager.getString("no.failures");
    private final static String STR_FAST_HIT_RATE = ResourceBundleManager.getString("fast.hit.rate");
    private final static String STR_LOW_EXECUTION_TIME = ResourceBundleManager.getString("low.execution.time");
    private final static String STR_LOW_SERVER_TIME = ResourceBundleManager.getString("low.server.time");
    
    /**
     * Must equal the number of configured cases in createDefaultMetric; a larger value would
     * append bare CountMetric objects from the default branch.
     */
    private final static int METRIC_COUNT = 5;

    /**
     * Creates a default set of QOSMetrics.
     * Each default metric represents a commonly used statistic
     * about a scenario.
     */
    public Vector createDefaultMetrics() {
        VectorObservable metrics = new VectorObservable();

        // loop to create all default metrics
        for (int i = 0; i < METRIC_COUNT; i++) {
            QOSMetric metric = createDefaultMetric(i);
            metrics.add(metric);
        }

        return metrics;
    }

    /**
     * Creates a default metric identified by the given id. The type of the
     * metric depends on the given id.
     * @param id indentifies the metric to create
     */
    private QOSMetric createDefaultMetric(int id) {
        QOSMetric metric = null;

        switch (id) {
            case 0:
                // 100 percent return success
                LossMetric loss = new LossMetric();
                loss.setName(STR_100_SUCCESS);
                // Threshold 0 paired with EQ makes the configured condition a loss equal to zero.
                loss.setThreshold(0);
                loss.setOperator(OperatorConstants.EQ);

                metric = loss;
                break;
            case 1:
                // no failures
                CountMetric noFailures = new CountMetric();
                noFailures.setName(STR_NO_FAILURES);
                // Counter and statistic names are fixed literals, unlike the localized metric
                // names set through setName.
                noFailures.setCounter("Failure Count");
                noFailures.setThreshold(0);
                noFailures.setOperator(OperatorConstants.EQ);

                metric = noFailures;
                break;
            case 2:
                // performance
                ThroughputMetric performance = new ThroughputMetric();
                performance.setName(STR_FAST_HIT_RATE);
                // With threshold 10 and GEQ, the configured condition is a rate of 10 or more in
                // the HPS unit.
                performance.setRate(ThroughputMetric.HPS);
                performance.setThreshold(10);
                performance.setOperator(OperatorConstants.GEQ);

                metric = performance;
                break;
            case 3:
                // low execution time
                StatisticMetric executionTime = new StatisticMetric();
                executionTime.setName(STR_LOW_EXECUTION_TIME);
                executionTime.setStatistic("Avg. Exe. Time (ms)");
                // Threshold 750 with LT: an average of 749 satisfies the condition, while 750 does
                // not.
                executionTime.setThreshold(750);
                executionTime.setOperator(OperatorConstants.LT);

                metric = executionTime;
                break;
            case 4:
                // low server time
                StatisticMetric serverTime = new StatisticMetric();
                serverTime.setName(STR_LOW_SERVER_TIME);
                serverTime.setStatistic("Avg. Server Time (ms)");
                // Same pattern as the execution-time metric with a tighter bound: the average
                // server time must stay below 500.
                serverTime.setThreshold(500);
                serverTime.setOperator(OperatorConstants.LT);

                metric = serverTime;
                break;
            default:
                // Ids outside 0 to 4 get an unconfigured CountMetric rather than null, so every
                // branch returns a new object.
                metric = new CountMetric();
                break;
        }

        return metric;
    }
}
