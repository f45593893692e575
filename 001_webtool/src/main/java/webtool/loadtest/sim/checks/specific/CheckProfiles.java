package webtool.loadtest.sim.checks.specific;

import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.util.AppLogger;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.loadtest.LoadTestRunnable;
import webtool.loadtest.sim.checks.OutputChecker;
import webtool.report.loadtest.TestReport;
import webtool.test.Test;

/**
 * Check whether profiles in the output mirror those in the LoadTest configuration.
 */
public class CheckProfiles extends OutputChecker
{
	private static final String STR_CONFIG_PROFILES =
		WebtoolConstants.get("config.profiles");
	private static final String STR_OUTPUT_PROFILES =
		WebtoolConstants.get("output.profiles");
	private static final String STR_CONFIG_TESTS =
		WebtoolConstants.get("config.tests");
	private static final String STR_REPORT_TESTS =
		WebtoolConstants.get("report.tests");
	private static final String STR_PROFILES_CHECK_PASSED =
		WebtoolConstants.get("profiles.check.passed");
	private static final String NL_PROFILE_COUNT_DIFFER =
		"Profile count differ in LoadTest Configuration and Output.\n";
	private static final String NL_PROFILES_IN_LOAD_TEST =
		"Profiles in LoadTest Configuration and Output do not match.\n";
	private static final String NL_TEST_COUNT_DIFFERS =
		"Test count differs in Configuration and Outputs for profile ";
	private static final String NL_TESTS_DIFFER_IN =
		"Tests differ in Configuration and Outputs for profile ";

	/**
	 * Empty method.
	 */
	public void beforeStart()
	{
	}
	
	/**
	 * Perform checks that can only be executed after simulation has been stopped. 
     * Tests included in the profile configured in the configuration and those in the 
     * profile output are compared. If they differ, the difference is reported.
     */
    public void afterStop()
	{
		// The checks run in order: profile count, then profile names, then each profile's tests.
		// The first failing stage logs through the firewall and returns, so the pass message at
		// the end shows only when every stage succeeds.
		SimulatorConfiguration config = sim.getConfiguration();
		Vector configProfiles = config.getProfiles();
	    SimulationOutput output = sim.getOutput();
	    Vector outputProfiles = output.getProfileIDs();
	    int i = 0;
	    // Compare that profiles in the config are same as the ones in the output
	    StringBuffer cProfs = new StringBuffer(STR_CONFIG_PROFILES);
	    // Builds the prefix followed by the names joined with commas and a closing bracket;
	    // profiles A and B give the prefix plus "A,B]". This text is used only in the failure
	    // messages.
	    for(i=0; i<configProfiles.size(); i++) {
	        AgentGroup ag = (AgentGroup)configProfiles.elementAt(i);
	        cProfs.append(ag.getName());
	        // A comma goes only between names, never after the last one.
	        if (i<(configProfiles.size()-1)) {
	            cProfs.append(",");
	        }
	    }
	    cProfs.append("]");
	    StringBuffer oProfs = new StringBuffer(STR_OUTPUT_PROFILES);
	    for(i=0; i<outputProfiles.size(); i++) {
	        oProfs.append((String)outputProfiles.elementAt(i));
	        if (i<(outputProfiles.size()-1)) {
	            oProfs.append(",");
	        }
	    }
	    oProfs.append("]");
	    // Counts are compared first because the name check below only looks from config to output.
	    // With equal counts and every config name present in the output, the two lists hold the
	    // same names unless a name repeats.
	    if(outputProfiles.size() != configProfiles.size())
	    {
	        AppLogger.firewall(NL_PROFILE_COUNT_DIFFER +
	            cProfs.toString() + "\n" +
	            oProfs.toString());
            return;
	    }
	    //
	    // Tests are not compared if at least one of the profiles in the
	    // config is not in the output.
	    //
        boolean mismatch = false;
	    for(i=0; i<configProfiles.size(); i++)
	    {
            String cProf = ((AgentGroup)configProfiles.elementAt(i)).getName();
	        // Profiles are matched by name: the config holds AgentGroup objects, while the output
	        // holds plain IDs.
	        if(!outputProfiles.contains(cProf))
	        {
	            mismatch = true;
	            break;
	        }
	    }
	    if(mismatch)
	    {
	        AppLogger.firewall(NL_PROFILES_IN_LOAD_TEST +
                cProfs.toString() + "\n" +
                oProfs.toString());
            return;
	    }
	    //
	    // Compare tests included in the profile configured in the configuration 
	    // and those in the profile output. Report the first difference found.
	    //
	    Vector instanceIDs = output.getInstanceIDs();
	    for(i=0; i<configProfiles.size(); i++)
	    {
	        // Get tests in the profile configured in the LoadTest Configuration.
	        StringBuffer configTestNamesStr = new StringBuffer(STR_CONFIG_TESTS);
	        Vector configTestNames = new Vector();
            AgentGroup profile = (AgentGroup)configProfiles.elementAt(i);
            LoadTestRunnable runnable = (LoadTestRunnable)
                profile.getAgentCreator().getPrototype();
            Iterator iter = runnable.getTests();
            while(iter.hasNext()) {
            	Test test = (Test)iter.next();
            	configTestNames.addElement(test.getName());
            	configTestNamesStr.append(test.getName());
            	if(iter.hasNext()) {
                	configTestNamesStr.append(",");
            	}
            }
            configTestNamesStr.append("]");
            // Get tests in the profile output.
            StringBuffer outputTestNamesStr = new StringBuffer(STR_REPORT_TESTS);
            Vector outputTestNames = new Vector();
            // A single profile ID is passed, so the merge combines that profile's outputs from all
            // instances into one list of reports.
            Vector profileIDs = new Vector();
            profileIDs.addElement(profile.getName());
            // Merge the output for current profile.
            ProfileOutput po = output.merge(instanceIDs, profileIDs);
    		Enumeration reports = po.getOutputs();
    		while(reports.hasMoreElements()) 
    		{
   				TestReport report = (TestReport)reports.nextElement();
   				outputTestNames.addElement(report.getName());
            	outputTestNamesStr.append(report.getName());
            	if(reports.hasMoreElements()) {
            		outputTestNamesStr.append(",");
            	}
            }
            outputTestNamesStr.append("]");
            // Compare tests.
            if(configTestNames.size() != outputTestNames.size()) {
                AppLogger.firewall(NL_TEST_COUNT_DIFFERS + profile.getName() + ".\n" +
                        configTestNamesStr.toString() + "\n" +
            	        outputTestNamesStr.toString());
				// Only the first profile with a difference is reported; later profiles are not
				// checked.
				return;
            }
			for(int j = 0; j < configTestNames.size(); j++) {
				if (!outputTestNames.contains(configTestNames.elementAt(j))) {
                	AppLogger.firewall(NL_TESTS_DIFFER_IN + profile.getName() + ".\n" +
                	        configTestNamesStr.toString() + "\n" +
                    	    outputTestNamesStr.toString());
					return;
				}
			}
	    }
        AppLogger.showMessage(STR_PROFILES_CHECK_PASSED);
	}
}
