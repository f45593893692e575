package webtool.loadtest.sim.component.soatest.qos;

import com.ellelia.api.loadtest.LoadTestScriptArgs;
import com.ellelia.simulator.qos.QOSMetric;

/**
 * Each method builds a new metric and applies it to the run's output. With null script args, apply
 * never runs and the metric is returned in its constructed state.
 */
public class SoatestRunnableChecks {

    /**
     * Checks to see that each of the data source driven tests ran the expected number of
     * times relative to each other.
     */
    public static QOSMetric checkVuAllRowsComplexDSIterationTest(LoadTestScriptArgs scriptArgs) {
        QOSMetric metric = new VuAllRowsComplexDSIterationCheck();

        if (scriptArgs != null) {
            metric.apply(scriptArgs.getOutput());
        }

        return (metric);
    }

    /**
     * Checks to make sure each of the tests ran the expected number of times.
     */
    public static QOSMetric checkHitRateAndVuSkipsTestTest(LoadTestScriptArgs scriptArgs) {
        QOSMetric metric = new HitRateAndVuSkipsTestCheck();

        if (scriptArgs != null) {
            metric.apply(scriptArgs.getOutput());
        }

        return (metric);
    }

    /**
     * Checks that failures only come from the expected data source row.
     */
    public static QOSMetric checkMultipleRegressionTst(LoadTestScriptArgs scriptArgs) {
        QOSMetric metric = new MultipleRegressionTstCheck();

        if (scriptArgs != null) {
            metric.apply(scriptArgs.getOutput());
        }

        return (metric);
    }

    /**
     * Checks to make sure that certain tests fail on every run while another never fails.
     */
    public static QOSMetric checkNotIndividuallyRunnableErrorsTst(LoadTestScriptArgs scriptArgs) {
        QOSMetric metric = new NotIndividuallyRunnableErrorsTstCheck();

        if (scriptArgs != null) {
            metric.apply(scriptArgs.getOutput());
        }

        return (metric);
    }

    /**
     * Compares hits of the Before and After profiles on localhost.
     */
    public static QOSMetric checkProfileThroughputs(LoadTestScriptArgs scriptArgs) {
        QOSMetric metric = new CompareProfileThroughputCheck();

        if (scriptArgs != null) {
            metric.apply(scriptArgs.getOutput());
        }

        return (metric);
    }

}
