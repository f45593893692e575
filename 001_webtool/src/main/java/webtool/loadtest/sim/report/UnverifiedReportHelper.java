package webtool.loadtest.sim.report;

import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.CommonTestOutputContainer;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.stats.ConfidenceLevel;
import com.ellelia.util.SortableVector;

import java.util.Collection;
import java.util.Iterator;

import webtool.report.loadtest.ReportPair;

/**
 * Utility class which finds matching verified and unverified reports and returns them as a
 * vector of ReportPairs.
 */
public class UnverifiedReportHelper {

    private SimulationOutput output;

    public UnverifiedReportHelper(SimulationOutput output) {
        this.output = output;
    }

    /**
     * Pairs verified and unverified test outputs, applying the given confidence level to each pair.
     */
    public SortableVector<ReportPair> getReportPairs(ConfidenceLevel confidence) {
        SortableVector<ReportPair> reports = new SortableVector<ReportPair>();
        // The same instances and profiles are merged twice, once per ExecutionMode, giving the
        // verified and unverified sides.
        ProfileOutput verifiedOutput = output.merge(output.getInstanceIDs(),
                output.getProfileIDs(), new ExecutionMode(0));
        ProfileOutput unverifiedOutput = output.merge(output.getInstanceIDs(),
                output.getProfileIDs(), new ExecutionMode(1));
        // create a container from the top-level outputs
        CommonTestOutputContainer cto =
                new CommonTestOutputContainer(verifiedOutput.getOutputs());
        // add all the verified reports to our vector
        Collection outputs = cto.getOutputs(1);
        Iterator i = outputs.iterator();
        while (i.hasNext()) {
            CommonTestOutput to = (CommonTestOutput)i.next();
            reports.add(new ReportPair(to, null));
        }

        // create a container from the top-level outputs
        cto = new CommonTestOutputContainer(unverifiedOutput.getOutputs());
        // find the matching unverified reports
        outputs = cto.getOutputs(1);
        Iterator i1 = outputs.iterator();
        while (i1.hasNext()) {
            CommonTestOutput to = (CommonTestOutput)i1.next();
            boolean matched = false;
            // Each unverified output is compared against every pair so far. Pairs added for
            // unmatched outputs have a null verified side and never match. If two unverified
            // outputs match the same verified one, the later one replaces the earlier.
            Iterator ii = reports.iterator();
            while (ii.hasNext()) {
                ReportPair rp = (ReportPair)ii.next();
                if (areSameTestReports(rp.getVerifiedReport(), to)) {
                    rp.setUnverifiedReport(to);
                    matched = true;
                    break;
                }
            }
            // Unmatched outputs are appended, so verified pairs come first in their own order,
            // then unverified-only pairs.
            if (!matched) { //there was no matching verified report
                reports.add(new ReportPair(null, to));
            }
        }
        Iterator i2 = reports.iterator();
        while (i2.hasNext()) {
            ReportPair rp = (ReportPair)i2.next();
            rp.setConfidenceLevel(confidence);
        }
        return reports;
    }

    /**
     * Returns true if the two test reports passed in have the same name, index and parent name.
     * Returns false if they do not have the same name, index or parent name or if they are null.
     */
    protected boolean areSameTestReports(CommonTestOutput out1, CommonTestOutput out2) {
        // getName and getParentName of out1 must not return null, or equals throws
        // NullPointerException.
        if (out1 != null && out2 != null) {
            if (out1.getName().equals(out2.getName()) &&
                    out1.getIndex() == out2.getIndex() &&
                    out1.getParentName().equals(out2.getParentName())) {
                return true;
            }
        }
        return false;
    }

}
