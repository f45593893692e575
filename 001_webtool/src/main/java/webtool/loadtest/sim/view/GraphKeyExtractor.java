/*
 * Turns a graph parameter title into the matching Key value of a load-test snapshot, which must be
 * a LoadTestSnapshot or the cast fails. Titles are matched by substring in a fixed order, so a
 * name containing more than one parameter text resolves to the earliest branch. Containing
 * "Verified" selects the variant that applies the verified-machines filter. A name that matches
 * nothing returns null.
 */
package webtool.loadtest.sim.view;

import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.OutputSnapshot;

import webtool.loadtest.sim.LoadTestSnapshot;

public class GraphKeyExtractor implements GraphTitles {

    public Key getKey(String paramName, OutputSnapshot snap,
    				  OutputFilter verifiedMachinesFilter) {
        LoadTestSnapshot ltSnap = (LoadTestSnapshot) snap;
        Key key = null;
        // For example, "Verified " plus the completion-rate text matches here and then the prefix
        // check, giving the filtered output rate, while "Total " plus the same text gives the
        // unfiltered rate.
        if (paramName.indexOf(PARAM_TESTS_COMPLETED) >= 0) {
            if (paramName.indexOf(PREFIX_VERIFIED) >= 0) {
                key = ltSnap.getVerifiedOutputRate(verifiedMachinesFilter);
            } else {
                key = ltSnap.getOutputRate();
            }
        } else if (paramName.indexOf(PARAM_TESTS_STARTED) >= 0) {
            // Starts, virtual users and completion time have no verified variant, so a "Verified"
            // prefix on these names is ignored.
            key = ltSnap.getInputRate();
        } else if (paramName.indexOf(PARAM_TESTS_ERRORS) >= 0) {
        	if (paramName.indexOf(PREFIX_VERIFIED) >= 0) {
                key = ltSnap.getErrorRate(verifiedMachinesFilter);
            } else {
                key = ltSnap.getErrorRate();
            }
        } else if (paramName.indexOf(PARAM_VIRT_USERS) >= 0) {
            key = ltSnap.getAvgAgentCount();
        } else if (paramName.indexOf(PARAM_MIN_TIME) >= 0) {
            if (paramName.indexOf(PREFIX_VERIFIED) >= 0) {
                key = ltSnap.getMinTime(verifiedMachinesFilter);
            } else {
                key = ltSnap.getMinTime();
            }
        } else if (paramName.indexOf(PARAM_MAX_TIME) >= 0) {
            if (paramName.indexOf(PREFIX_VERIFIED) >= 0) {
                key = ltSnap.getMaxTime(verifiedMachinesFilter);
            } else {
                key = ltSnap.getMaxTime();
            }
        } else if (paramName.indexOf(PARAM_AVG_TIME) >= 0) {
            if (paramName.indexOf(PREFIX_VERIFIED) >= 0) {
                key = ltSnap.getAvgTime(verifiedMachinesFilter);
            } else {
                key = ltSnap.getAvgTime();
            }
        } else if (paramName.indexOf(PARAM_TESTS_COMP_TIME) >= 0) {
            Key outputRate = ltSnap.getOutputRate();
            // The completion-time key uses the output rate's arg for both of its parts.
            key = new Key(outputRate.getArg(), outputRate.getArg());
        }
        return key;
    }

    /**
     * Progress reports are accepted and ignored.
     */
    public void setProgress(int part, int whole) {}
}
