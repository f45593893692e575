/*
 * Quality-of-service check comparing hit totals of two load test profiles on localhost: apply sums
 * verified and unverified hits for the After profile, then for the Before profile, divides the
 * Before sum by the After sum, and passes only when that ratio exceeds 1.25, recording the ratio
 * in the details either way.
 */
package webtool.loadtest.sim.component.soatest.qos;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.util.Branch;

import java.util.Vector;

public class CompareProfileThroughputCheck extends QOSMetric {

    private static final String NL_LOCALHOST = "localhost";

    private static final String NL_AFTER = "After";

    private static final String NL_BEFORE = "Before";

    private static final String NL_RATIO = "Ratio should be greater than 1.25 and is ";

    private static final String NL_DESCRIPTION = "Verifies that the throughput ratio is above threshold value";

    @SuppressWarnings("unchecked")
    @Override
    public void apply(LoadTestOutput output) {

        // Check the ratio of hits between two profiles
        Vector machines = new Vector();
        machines.add(NL_LOCALHOST);

        Vector profileIDs = new Vector();
        profileIDs.add(NL_AFTER);// Only the 'After' profile is counted here

        long afterSize = output.getHitCount(machines, profileIDs);

        long afterSizeUnv = output.getHitCountUnverified(machines, profileIDs);

        // The same list is reused for the second query, so clearing it keeps After out of the
        // Before counts.
        profileIDs.clear();
        profileIDs.add(NL_BEFORE);// Only the 'Before' profile is counted here
        long beforeSize = output.getHitCount(machines, profileIDs);

        long beforeSizeUnv = output.getHitCountUnverified(machines, profileIDs);

        double b = (double) beforeSize + (double) beforeSizeUnv;

        double a = (double) afterSize + (double) afterSizeUnv;

        // Before total over After total, e.g. 300 and 200 give 1.5, which passes; an After total
        // of zero yields Infinity, which passes, or NaN if both are zero, which fails.
        double ratio = b / a;

        if (ratio > 1.25) {
            setStatus(true);
        } else {
            setStatus(false);
        }

        setDetails(NL_RATIO + ratio);
    }

    public MetricView createControl(Branch parent) {
        return null;
    }

    @Override
    public String getDescription() {
        return NL_DESCRIPTION;
    }
}
