/*
 * After a run, examines the test reports merged for the master instance across all profiles. It
 * logs a firewall message for each report that counts failures yet carries no usable error
 * details. A report with failures but no result object is flagged outright, and a ResultWindow
 * result is accepted without inspection. Any other result is flagged when its text is null or
 * empty. Nothing here sets success or xml, so findings surface only through the logger.
 */
package webtool.loadtest.sim.checks.generic;

import com.ellelia.gui.ResultWindow;
import com.ellelia.simulator.InstanceInfo;
import com.ellelia.simulator.api.output.CommonTestOutputContainer;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import webtool.loadtest.sim.checks.OutputChecker;
import webtool.report.loadtest.TestReport;
import webtool.tool.WebTool;

/**
 * Fails if any of the reports has errors but does not have error details.
 */
public class CheckReportResults extends OutputChecker
{

    private static final String NL_REPORT_TEST = "Report for test ";
    private static final String NL_IN_SUITE = " in suite ";
    private static final String NL_HAS_ERRORS_BUT = " has errors but does not have error details.";
    private static final String NL_HAS_ERRORS_BUT2 = " has errors but error details are empty.";
    
    public void beforeStart()
    {
        // nothing to do here
    }

    public void afterStop()
    {
        try
        {
            Vector instances = new Vector();
            InstanceInfo master = InstanceInfo.createMasterInstance();
            // Only the master instance's ID goes into the merge, so output of other instances is
            // not examined.
            instances.addElement(master.getID());
            SimulationOutput output = sim.getOutput();
            Vector profiles = output.getProfileIDs();
            ProfileOutput profOutput = output.merge(instances, profiles);
            CommonTestOutputContainer outputContainer = new CommonTestOutputContainer(profOutput.getOutputs());
            Collection flatOutputs = outputContainer.getOutputs(1);    
            for( Iterator i = flatOutputs.iterator(); i.hasNext(); )
            {
                Object out = i.next();
                // Entries that are not TestReports are skipped.
                if( out instanceof TestReport )
                {
                    TestReport testReport = (TestReport)out;
                    // Reports without failures are never inspected, so a clean report needs no
                    // result at all.
                    if( testReport.getFailureCount() > 0 )
                    {
                        ToolUsable result = testReport.getResult();
                        if( result == null )
                        {
                            AppLogger.firewall(NL_REPORT_TEST + testReport.getName() + NL_IN_SUITE + testReport.getParentName() + NL_HAS_ERRORS_BUT);
                        }
                        else if( !(result instanceof ResultWindow) )
                        {
                            // The details text is the result's specific object when that is a
                            // String, otherwise whatever WebTool.readString returns for the
                            // result.
                            Object specific = result.getSpecific();
                            String text = null;
                            if( specific instanceof String )
                            {
                                text = (String)specific;
                            }
                            else
                            {
                                try
                                {
                                    // An IOException leaves text null, so the report is flagged
                                    // for empty details below.
                                    text = WebTool.readString(result);
                                }
                                catch( IOException e )
                                {
                                    // we'll report this as an error anyway
                                }
                            }
                            if (text == null || text.length() == 0) 
                            {
                                AppLogger.firewall(NL_REPORT_TEST + testReport.getName() + NL_IN_SUITE + testReport.getParentName() + NL_HAS_ERRORS_BUT2);
                            }
                        }  
                    }                    
                }
            }
        }
        catch( Throwable t )
        {
            // Any Throwable, including one from the merge, is logged and ends the check; reports
            // after it are not examined.
            AppLogger.logException(t);
        }
    }

}
