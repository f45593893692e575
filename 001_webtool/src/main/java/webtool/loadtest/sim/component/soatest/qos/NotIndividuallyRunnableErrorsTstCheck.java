package webtool.loadtest.sim.component.soatest.qos;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.api.loadtest.output.LoadTestResultSet;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.util.Branch;

import java.util.Map;

/**
 * Passes only when results exist, every row has one of three known test names with its expected
 * failures, and the total hit count is between 21 and 29.
 */
public class NotIndividuallyRunnableErrorsTstCheck extends QOSMetric {

    @Override
    public void apply(LoadTestOutput output) {
        // BEGIN METRIC TIE-IN SECTION
        // Store the result set from the output in a local variable for efficiency
        LoadTestResultSet resultSet = output.getMergedOutput();
        // Make sure to reset the row iterator; this is a pointer to the current row of
        // the output that
        // the next row retrieval methods will use.
        resultSet.resetRowIterator();
        // Rather than keeping a state tracker for each test, each row is checked
        // against its expected outcome as it is visited

        // Without any results the check fails
        boolean newStatus = resultSet.hasNextRow();
        String newDetails = (newStatus ? "All run and failure counts are correct"
                : "No results were available!");

        // Iterate over the merged output and record the information we need
        while (resultSet.hasNextRow()) {
            // Any failing row overwrites the details, so only the last problem found is reported,
            // though status stays false.
            Map row = resultSet.nextRow();

            String testName = (String)row.get("Test Name");
            Long runs = (Long)row.get("Run Count");
            Long failures = (Long)row.get("Failure Count");

            // "Diff uio" and "SOAP Client" must fail on every run,
            // "CodeWizard 2" must never fail; any other test name is unexpected
            if ("Diff uio".equals(testName)) {
                // Comparing the Long objects with equals checks the values. Each test must have
                // failures equal to runs.
                if (!runs.equals(failures)) {
                    newStatus = false;
                    newDetails = ("\"Diff uio\" should have failed every run!  (" + failures + " failures detected)");
                }
            } else if ("SOAP Client".equals(testName)) {
                if (!runs.equals(failures)) {
                    newStatus = false;
                    newDetails = ("\"SOAP Client\" should have failed every run!  (" + failures + " failures detected)");
                }
            } else if ("CodeWizard 2".equals(testName)) {
                if (!failures.equals(new Long(0))) {
                    newStatus = false;
                    newDetails = ("\"CodeWizard 2\" should never fail!  (" + failures + " failures detected)");
                }
            } else {
                // Any test name outside the three expected ones fails the whole check.
                newStatus = false;
                newDetails = ("Unknown test name: \"" + testName + "\"");
            }
        } // END while

        // This runs after the row loop, so a bad total replaces any row message. The bounds are
        // inclusive: 21 and 29 pass, 20 and 30 fail.
        long runs = output.getTotalHitCount();
        if ((21 > runs) || (runs > 29)) {
            newStatus = false;
            newDetails = ("Unexpected number of test runs: " + runs);
        }

        setStatus(newStatus);
        setDetails(newDetails);
        // END METRIC TIE-IN SECTION
    }// END apply(LoadTestOutput output) method

    public MetricView createControl(Branch parent) {
        return null;
    }

    @Override
    public String getDescription() {
        return "Verifies run and failure counts";
    }
}
