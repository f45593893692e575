package webtool.loadtest.sim.component.soatest.qos;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.api.loadtest.output.LoadTestResultSet;
import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.simulator.qos.view.MetricView;
import com.ellelia.util.Branch;

import java.util.Map;

/**
 * This QOSMetric is intended to check the ratio of invocation counts between the
 * "add", "divide" and "multiply" tests.
 */
public class VuAllRowsComplexDSIterationCheck extends QOSMetric {
    // Name of the "add" test
    private static final String NL_ADD = "add";

    // Name of the "divide" test
    private static final String NL_DIVIDE = "divide";

    // Name of the "multiply" test
    private static final String NL_MULTIPLY = "multiply";

    // Number of data source rows; "multiply" is expected to run this many times as often as "add" or "divide"
    private static final int DS_ROWS = 4;

    /**
     * Tests other than "add", "divide" and "multiply" are summed nowhere and do not affect the
     * result.
     */
    @Override
    public void apply(LoadTestOutput output) {
        // Store the result set from the output in a local variable for efficiency
        LoadTestResultSet resultSet = output.getMergedOutput();
        // Make sure to reset the row iterator; this is a pointer to the current row of
        // the output that
        // the next row retrieval methods will use.
        resultSet.resetRowIterator();

        // State variables used to track the invocation count for the three
        // tests
        long addRunCount = 0;
        long divideRunCount = 0;
        long multiplyRunCount = 0;

        // Iterate over the results table until all rows have been visited
        while (resultSet.hasNextRow()) {
            // Get the next row of the results table
            Map row = resultSet.nextRow();

            String testName = (String)row.get("Test Name");
            Long rc = (Long)row.get("Run Count");

            // Track the total number of executions per test
            // Counts for the add, divide and multiply tests are accessed and incremented
            if (NL_ADD.equals(testName)) {
                // Counts are summed because the same test can appear on several merged rows.
                addRunCount += rc;
            } else if (NL_DIVIDE.equals(testName)) {
                divideRunCount += rc;
            } else if (NL_MULTIPLY.equals(testName)) {
                multiplyRunCount += rc;
            }
        }// END while

        // Set the status message and default outcome to false, pending a successful run
        boolean status = false;

        // Status/Error message that the QOSMetric returns to indicate the logical
        // decision made in the apply(LoadTestOutput) method
        String details = "";

        // Verify that we ran "add" and "divide" about an equal number of times.
        // == first check ==
        long difference = Math.abs(addRunCount - divideRunCount);
        // The first check allows "add" and "divide" to differ by at most one run, e.g. 10 and 11
        // pass, 10 and 12 fail.
        if ((difference == 0) || (difference == 1)) {

            // == second check ==
            // Since the execution of add and divide was about the same, next
            // make sure that multiply ran 4 times as often as each of them.
            // i.e. if add and divide each ran x times, we expect multiply to have run 4x
            // times.
            // The smaller of the add/divide counts is taken as lower bound, with a
            // tolerance of one data source pass.
            long runCount = Math.min(addRunCount, divideRunCount);
            // This is a lower bound only. With runCount 10 the target is 40 and multiply passes
            // from 36 runs upward, because one pass of DS_ROWS is allowed as slack. Any larger
            // multiply count also passes.
            if ((runCount * DS_ROWS) <= (multiplyRunCount + DS_ROWS)) {
                // Both checks passed
                status = true;
                details = "All data source rows iterated over properly.";
            } else {
                status = false;
                // Reports the actual multiply count next to the unadjusted target, runCount times
                // DS_ROWS.
                details = "Test multiply did not run " + DS_ROWS + "x as many times as add or divide.  ";
                details += "multiplyRunCount = " + multiplyRunCount + "  " + "runCount*" + DS_ROWS + " = "
                        + (runCount * DS_ROWS);
            }
        } else {
            status = false;
            details = "Difference between " + NL_ADD + " and " + NL_DIVIDE + " run counts is too large:";
            details += "  " + NL_ADD + "RunCount = " + addRunCount + "  " + NL_DIVIDE + "RunCount = " + divideRunCount;
        }
        setStatus(status);
        setDetails(details);
    }

    @Override
    public String getDescription() {
        return "Verifies the appropriate run count ratio according to the # of DS rows";
    }

    /**
     * This method displays the metric's user interface.
     * 
     * @param parent the widget to use as the parent of the user interface components
     * @return the view that displays this metric's user interface or
     *         <code>null</code> if this metric does not have a user interface
     */
    public MetricView createControl(Branch parent) {
        return null;
    }
}// END QOSMetric definition
