/*
 * Quality-of-service check on individual hits: apply passes only when more than 100 hits were
 * recorded and every hit whose state is 1 came from data source row 5.
 */
package webtool.loadtest.sim.component.soatest.qos;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.util.Branch;

import java.util.Vector;

public class MultipleRegressionTstCheck extends QOSMetric {

    @Override
    public void apply(LoadTestOutput output) {
        Vector hits = output.getHits();

        // More than 100 hits are required for the check to pass
        boolean newStatus = (hits.size() > 100);
        String newDetails = (newStatus ? "All failures are o.k."
                : ("Not enough hits detected: " + hits.size()));

        // All hits are scanned even when the count check already failed; an unexpected row failure
        // replaces the count message, and the last such row is the one reported.
        for (int i = 0; i < hits.size(); i++) {
            SingleOutput so = (SingleOutput)hits.get(i);

            // Row Ids start counting from 0, not 1
            int rowId = so.getRowId() + 1;

            // Only state 1 counts as a failure, so other states leave status and details
            // unchanged; e.g. getRowId 4 gives rowId 5, which is allowed.
            switch (so.getState()) {
            case 1:
                // Failures are only expected on the fifth row
                if (rowId != 5) {
                    newStatus = false;
                    newDetails = ("Unexpected row failure detected: " + rowId);
                }
            } // switch()
        } // for()

        setStatus(newStatus);
        setDetails(newDetails);
    }

    public MetricView createControl(Branch parent) {
        return null;
    }

    @Override
    public String getDescription() {
        return "Verifies that all failures come from row 5";
    }
}
