/*
 * Sums the failure counts of every report in the merged output of all instances and profiles. The
 * check fails when the sum is above zero or the summing throws. The verdict becomes a Specific
 * Check element in the inherited xml field, returned by getXMLReport.
 */
package webtool.loadtest.sim.checks.specific;

import com.ellelia.simulator.output.MergedOutput;
import com.ellelia.simulator.output.ProfileOutput;

import java.util.Enumeration;

import webtool.loadtest.sim.checks.OutputChecker;
import webtool.report.loadtest.TestReport;

/**
 * Check fails if the sum of all test errors is > 0, 
 * i.e., success of all simulated tests is important.
 */
public class CheckNoErrors extends OutputChecker
{

    private static final String NL_NO_ERRORS_CHECKER = "No Errors Checker";

    public void beforeStart()
    {
        // nothing to do here
    }

    public void afterStop()
    {
        long failureCount = 0;
        Exception ex = null;
        try
        {
            MergedOutput out = sim.getOutput().getMergedOutput();
            ProfileOutput merged = out.merge(out.getInstanceIDs(), out.getProfileIDs());
            for( Enumeration enumr = merged.getOutputs(); enumr.hasMoreElements(); )
            {
                // Every entry is cast to TestReport; a non-report entry throws and is handled like
                // any other exception.
                TestReport report = (TestReport)enumr.nextElement();
                failureCount += report.getFailureCount();
            }
        }
        catch( Exception e )
        {
            ex = e;
        }
        
        if( ex != null )
        {
            success = false;
        }
        else if( failureCount > 0 )
        {
            success = false;
        }
        
        StringBuffer buf = new StringBuffer();
        buf.append("<Check category=\"Specific\" name=\"" + NL_NO_ERRORS_CHECKER + "\" success=\"" + success); //$NON-NLS-1$
        if( ex != null )
        {
            // With an exception, the Check element stays open, the escaped text goes into an Error
            // child, and the element is then closed. Replacing & before < and > keeps the & of the
            // new entities from being escaped again, e.g. a<b&c becomes a&lt;b&amp;c.
            buf.append("\">");
            // escape markup characters so the message cannot break the report
            String errorText = ex.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            buf.append("<" + "Error" + ">" + errorText + "</" + "Error" + ">");
            buf.append("</" + "Check" + ">");
        }
        else
        {
            buf.append("\"/>");
        }
        xml = buf.toString();
    }

    public String getXMLReport()
    {
        return xml;
    }

}
