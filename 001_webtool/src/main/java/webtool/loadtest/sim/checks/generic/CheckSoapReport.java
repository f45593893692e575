/*
 * After a run, merges output from all instances and profiles and checks each SOAP RPC test report
 * that succeeded at least once. The maximum and average of its request, response and total sizes
 * must all be nonzero. A report that breaks any of these gets one firewall message naming the
 * test. Other report types and reports that never succeeded are skipped.
 */
package webtool.loadtest.sim.checks.generic;

import com.ellelia.simulator.api.output.data.LongStats;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.util.AppLogger;

import java.util.Enumeration;

import webtool.loadtest.sim.checks.OutputChecker;
import webtool.report.loadtest.SOAPRPCToolTestReport;

/**
 *	Fails if one or more of the traffic parameters of the soap report is 0 and 
 *  the number of succeeding tests is greater than 0.
 */
public class CheckSoapReport extends OutputChecker
{

    private static final String NL_TEST = "Test ";
    private static final String NL_SUCCEEDED_AT_LEAST = " succeeded at least once, but one of the traffic sizes is 0.";

    public void beforeStart()
    {
        
    }
    
    public void afterStop()
    {
        SimulationOutput output = sim.getOutput();
        ProfileOutput profOutput = output.merge(output.getInstanceIDs(), output.getProfileIDs());

        checkTrafficSize(profOutput);
    }

    protected void checkTrafficSize( ProfileOutput profOutput )
    {
        Enumeration enumr = profOutput.getOutputs();
        while (enumr.hasMoreElements()) 
        {
            Object o = enumr.nextElement();
            if (o instanceof SOAPRPCToolTestReport) 
            {
                SOAPRPCToolTestReport soapReport = (SOAPRPCToolTestReport) o;
                // Successes are run count minus failure count. For example, 10 runs with 3
                // failures give 7 and are checked, while 10 runs with 10 failures give 0 and are
                // skipped.
                if (soapReport.getRunCount() - soapReport.getFailureCount() > 0) // only, if succeeds
                {
                    // The three checks only set a flag, so a report with several zero sizes still
                    // yields one message.
                    boolean failure = false;
                    LongStats request = soapReport.getRequestSize();
                    if (request.getMax() == 0 || request.getAverage() == 0)
                    {
                        failure = true;                        
                    }
                    LongStats response = soapReport.getResponseSize();
                    if (response.getMax() == 0 || response.getAverage() == 0)
                    {
                        failure = true;                        
                    }
                    LongStats total = soapReport.getTotalSize();
                    if (total.getMax() == 0 || total.getAverage() == 0)
                    {
                        failure = true;                        
                    }
                    if (failure)
                    {
                        AppLogger.firewall(NL_TEST + soapReport.getName() + NL_SUCCEEDED_AT_LEAST);
                    }
                }
            }
        }
    }
}
