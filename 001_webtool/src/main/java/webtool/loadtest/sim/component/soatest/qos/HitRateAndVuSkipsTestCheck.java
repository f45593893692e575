package webtool.loadtest.sim.component.soatest.qos;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.api.loadtest.output.LoadTestResultSet;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.util.Branch;

import java.util.Map;

/**
 * Sums run counts per test name across all merged rows and expects exactly 3 for "add" and "add 2"
 * and exactly 2 for "add 3", "add 4" and "add 5".
 */
public class HitRateAndVuSkipsTestCheck extends QOSMetric {

    @Override
    public void apply(LoadTestOutput output) {
        // BEGIN METRIC TIE-IN SECTION
        // Store the result set from the output in a local variable for efficiency
        LoadTestResultSet resultSet = output.getMergedOutput();

        // Make sure to reset the row iterator; this is a pointer to the current row of
        // the output that
        // the next row retrieval methods will use.
        resultSet.resetRowIterator();

        // State variables used to track information 'seen' about the run
        // These are later compared to the expected value
        short addRunCount = 0;
        short add2RunCount = 0;
        short add3RunCount = 0;
        short add4RunCount = 0;
        short add5RunCount = 0;

        // Iterate over the merged output and record the information we need
        while (resultSet.hasNextRow()) {
            // One test may appear on several rows, so counts are added rather than assigned. Rows
            // with any other test name are ignored.
            Map row = resultSet.nextRow();

            String testName = (String)row.get("Test Name");
            Long rc = (Long)row.get("Run Count");

            // Track the total number of executions per test
            // Counts for the "add", "add 2", "add 3", "add 4" and "add 5" tests are accessed and
            // incremented
            if ("add".equals(testName)) {
                // The long run count is narrowed to short by the compound assignment.
                addRunCount += rc;
            } else if ("add 2".equals(testName)) {
                add2RunCount += rc;
            } else if ("add 3".equals(testName)) {
                add3RunCount += rc;
            } else if ("add 4".equals(testName)) {
                add4RunCount += rc;
            } else if ("add 5".equals(testName)) {
                add5RunCount += rc;
            }
        }// END while

        // BEGIN APPLY LOGIC SECTION
        boolean status = true;
        // Each failing test name is appended with a trailing comma, e.g. "Run count for test(s)
        // add 3, add 5, is incorrect."
        StringBuffer details = new StringBuffer("Run count for test(s) ");

        // Verify the accumulated run counts
        // Count ought to be 3 for add and add 2
        if (addRunCount != 3) {
            status = false;
            details.append("add, ");
        }

        if (add2RunCount != 3) {
            status = false;
            details.append("add 2, ");
        }

        // Count ought to be 2 for tests add 3, add 4, and add 5
        if (add3RunCount != 2) {
            status = false;
            details.append("add 3, ");
        }

        if (add4RunCount != 2) {
            status = false;
            details.append("add 4, ");
        }

        if (add5RunCount != 2) {
            status = false;
            details.append("add 5, ");
        }

        // On success the partly built message is replaced rather than appended to.
        if (!status) {
            details.append("is incorrect.");
        } else {
            details = new StringBuffer("All run counts are correct.");
        }// END IF

        setStatus(status);
        setDetails(details.toString());
        // END APPLY LOGIC SECTION
        // END METRIC TIE-IN SECTION
    }// END apply(LoadTestOutput) method

    public MetricView createControl(Branch parent) {
        return null;
    }

    @Override
    public String getDescription() {
        return "Verifies the run count for all non-skipped tests in the test suite";
    }
}
