/*
 * Merges output from all instances and profiles, sums run and failure counts over every test
 * report, and logs a firewall message when total failures exceed total runs.
 */
package webtool.loadtest.sim.checks.generic;

import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.util.AppLogger;

import java.util.Enumeration;

import webtool.loadtest.sim.checks.OutputChecker;
import webtool.report.loadtest.TestReport;

/**
 *	Fails if the number of failed tests is greater than the number of completed tests.
 */
public class CheckTestReport extends OutputChecker
{

    private static final String NL_NUMBER_FAILED_TESTS = "Number of failed tests is greater than number of completed: ";

    
    public void beforeStart()
    {
        // nothing to do here
    }

    public void afterStop()
    {
        SimulationOutput output = sim.getOutput();
        ProfileOutput profOutput = output.merge(output.getInstanceIDs(), output.getProfileIDs());
        checkRunCounts(profOutput);
    }

    protected void checkRunCounts( ProfileOutput profOutput )
    {
        // Counts are summed before comparing, so the check is global. For example, reports with 5
        // runs and 2 failures plus 3 runs and 4 failures give 6 failures against 8 runs and pass,
        // although the second alone has more failures than runs.
        long completed = 0;
        long failures = 0;
        Enumeration enumr = profOutput.getOutputs();
        while (enumr.hasMoreElements()) 
        {
            Object o = enumr.nextElement();
            if (o instanceof TestReport) 
            {
                TestReport report = (TestReport) o;
                completed += report.getRunCount();
                failures += report.getFailureCount();
            }
        }
        if( failures > completed )
        {
            AppLogger.firewall(NL_NUMBER_FAILED_TESTS + failures + " > " + completed);
        }
    }
}
