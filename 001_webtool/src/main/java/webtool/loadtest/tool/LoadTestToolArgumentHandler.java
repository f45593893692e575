/*
 * Turns the load test command line into settings on a LoadTestContext and resolves the scenario to
 * run, adding it to the batch when the batch is an AssortedBatch. checkArguments walks the
 * arguments in order: option flags consume the token after them, and the first token that is not a
 * known option is taken as the scenario name, which ends parsing. Whether that name is looked up
 * among the project's virtual user scenarios or in a simulator configuration depends on the
 * running application and on -tests, the same choice createTool makes. -router pairs are collected
 * during the walk and applied to the open test only when the scenario is resolved, and -env is
 * applied to the resolved configuration through setEnv.
 */
package webtool.loadtest.tool;

import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.TCMPreferenceProvider;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.component.archive.ComponentFactory;
import com.ellelia.tool.AssortedBatch;
import com.ellelia.tool.BatchUsable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.FillwildException;
import com.ellelia.util.GenericExpander;
import com.ellelia.util.Util;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.environment.EnvironmentConfiguration;
import webtool.environment.file.EnvironmentConfigurationException;
import webtool.loadtest.LoadTestException;
import webtool.loadtest.TcmReportConfig;
import webtool.loadtest.app.LoadTestAppPlugIn;
import webtool.loadtest.app.LocalSettingsProcessor;
import webtool.loadtest.sim.EltProjectFile;
import webtool.loadtest.sim.component.soatest.SoatestRunnable;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyPlugIn;
import webtool.monkey.Scenario;
import webtool.project.WebProject;
import webtool.test.Test;
import webtool.test.TestOpenUtil;
import webtool.test.TestSoapInterface;
import webtool.test.TestSuite;

/**
 * Processes command line arguments for Load Test
 */
public class LoadTestToolArgumentHandler
{
	private static final String STR_NO_PROJECT_LOADED = WebtoolConstants.get("no.project.is.loaded"); //$NON-NLS$
	private static final String STR_CANNOT_START_LOAD = WebtoolConstants.get("cannot.start.load.tester"); //$NON-NLS$
	private static final String STR_SCENARIO_NOT_SPECIFIED = WebtoolConstants.get("scenario.is.not.specified"); //$NON-NLS$
	
	/**
	 * Option flags. -tests and -matchWhole are compared with equals, so they must match case
	 * exactly; the other flags are compared with equalsIgnoreCase.
	 */
	private static final String NL_HPS = "-hps"; //$NON-NLS$
    private static final String NL_VUS = "-vus"; //$NON-NLS$
    private static final String NL_TESTS = "-tests"; //$NON-NLS$
    private static final String NL_REPORT = "-report"; //$NON-NLS$
    private static final String NL_ALL_REPORTS = "-allReports"; //$NON-NLS$
    private static final String NL_TCM = "-tcm"; //$NON-NLS$
    private static final String NL_TEAM_SERVER = "-teamServer"; //$NON-NLS$
    private static final String NL_HTML2 = "-html"; //$NON-NLS$
    private static final String NL_XML = "-xml"; //$NON-NLS$
    private static final String NL_MINUTES = "-minutes"; //$NON-NLS$
    private static final String NL_DELAY = "-delay"; //$NON-NLS$
    private static final String NL_ROUTER = "-router";//$NON-NLS$
    private static final String NL_ENV = "-env";//$NON-NLS$
    private static final String NL_MATCHWHOLE = "-matchWhole"; //$NON-NLS$
    private static final String NL_LOCAL_SETTINGS = "-localSettings";//$NON-NLS$
    private static final String NL_XML_EXTENSION = ".xml"; //$NON-NLS$
    private static final String NL_RPT_EXTENSION = ".rpt"; //$NON-NLS$

	/**
	 * Check arguments passed via command line and saves them into batch context.
	 * @param batch
	 * @param context
	 * @return true if arguments are correct
	 */
	static boolean checkArguments(BatchUsable batch, LoadTestContext context)
	{
		// Each option branch below reads its value only when another token exists, so a flag given
		// last on the line is silently ignored.
		Vector args = batch.getArguments();
		// Holds SearchAndReplaceValue entries from -router options; they are applied only when a
		// scenario name is reached, so -router must come before the scenario name to have any
		// effect.
		Vector searchAndReplaceValues = new Vector();
		if(args != null && args.size()!=0)
		{
            //determine whether this is monkey or soatest load test
            boolean vuMode = !WebtoolApp.isSOAtest() && !WebtoolApp.isELT();

            Scenario scenario = null;
            com.ellelia.simulator.Scenario ltScenario = null;
			Iterator it = args.iterator();
			while(it.hasNext())
			{
				String s = (String)it.next();

                if (s.equals(NL_TESTS))
                {
                    // Only switches to the simulator lookup; it takes no value, and createTool
                    // makes the same switch by checking the argument list for this exact token.
                    vuMode = false;
                }
                else if (s.equalsIgnoreCase(NL_REPORT))
                {
                    if (it.hasNext()) {
                        String file = (String)it.next();
                        if (context != null) {
                            try {
                                // On FillwildException the raw argument is kept, so a report path
                                // is always set once a value follows the flag.
                                context.reportFile = new GenericExpander().doWild(file);
                            } catch (FillwildException e) {
                                AppLogger.showMessage(WebtoolConstants.get("unable.to.expand.compound", file, Util.getMessage(e)));
                                context.reportFile = file;
                            }
                            // The value is a file, so only its parent directory is created when
                            // missing.
                            checkCreateDir(context.reportFile, false);
                        }                    
                    }
                }
                else if (s.equalsIgnoreCase(NL_ALL_REPORTS))
                {//To create all of the reports, NL_XML, NL_RPT, NL_HTML, have the same base file name as NL_ALL_REPORTS.
                    if (it.hasNext()) {
                        String dir = (String)it.next();
                         if (context != null) {
                            try {
                                // Example: a value of out/run1 that expands unchanged gives html
                                // directory out/run1, XML file out/run1/run1.xml and report file
                                // out/run1/run1.rpt, all named from the last path element.
                                dir  = new GenericExpander().doWild(dir);
                                File dirFile = new File(dir);
                                context.htmlReportDir = dir;
                                context.xmlReportFile = dir + File.separator + dirFile.getName() + NL_XML_EXTENSION;
                                context.reportFile = dir + File.separator + dirFile.getName() + NL_RPT_EXTENSION;
                                
                            } catch (FillwildException e) {
                                AppLogger.showMessage(WebtoolConstants.get("unable.to.expand.compound", dir, Util.getMessage(e)));
                                // Only the HTML directory is set on failure; earlier -xml or
                                // -report values stay as they were.
                                context.htmlReportDir = dir;
                            }
                            checkCreateDir(context.htmlReportDir, true);
                        }                    
                    }
                }    
                else if( s.equalsIgnoreCase(NL_LOCAL_SETTINGS) )
                {
                    if (it.hasNext()) 
                    {
                        String settingsFileName = it.next().toString();
                        File settingsFile = new File(settingsFileName);
                        // Processed at once, before any later arguments, whether or not a context
                        // was passed.
                        new LocalSettingsProcessor().process(settingsFile);
                    }
                    
                }
                else if (s.equalsIgnoreCase(NL_TCM) || s.equalsIgnoreCase(NL_TEAM_SERVER)) {
					if (it.hasNext()) {
						String tcmPath = (String)it.next();
						TcmReportConfig tcmReportConfig = null;
						
						try {// parse tcm argument
							String tcmPathNoWild = new GenericExpander().doWild(tcmPath);
							tcmReportConfig = TcmReportConfig.tokenize(tcmPathNoWild);
						} catch (Exception e) {
							// Any failure to expand or tokenize the value aborts the whole
							// argument check, unlike the report options, which log and continue.
							AppLogger.showMessage(WebtoolConstants.get("failed.to.validate.tcm.arg.compound", tcmPath, Util.getMessage(e))); //$NON-NLS$
							return false;
						}
						
						try {
						    // set tcm login data from preferences to report configuration
						    TCMPreferenceProvider tcmPrefs = AppPreferenceProvider.getTCMPreferenceProvider();
						    // When enabled in preferences, the server, port, user and password
						    // stored there replace whatever the argument supplied, before
						    // validation.
						    if(tcmPrefs.isTCMEnabled()) {
						        tcmReportConfig.setHost(tcmPrefs.getTCMServer());
						        tcmReportConfig.setPort(tcmPrefs.getTCMPort());
						        tcmReportConfig.setUser(tcmPrefs.getTCMUser());
						        tcmReportConfig.setPassword(tcmPrefs.getTCMPassword());						        
						    }
						    //validate
							tcmReportConfig.validateConnectionParameters();
						} catch (LoadTestException e) {
							AppLogger.showMessage(WebtoolConstants.get("failed.to.validate.tcm.conn.params.compound", Util.getMessage(e)));
							// A configuration that fails validation also aborts the check with
							// false.
							return false;
						}
						
						// With a null context the configuration is still parsed and validated, so
						// a bad value fails even when nothing is stored.
						if (context != null) {
							context.tcmReportConfig = tcmReportConfig;
						}
					}
                } 
                else if (s.equalsIgnoreCase(NL_HTML2))
				{
					if (it.hasNext()) {
						String dir = (String)it.next();
                        if (context != null) {
                            try {
                                dir  = new GenericExpander().doWild(dir);
                                context.htmlReportDir = dir;
                                
                            } catch (FillwildException e) {
                                AppLogger.showMessage(WebtoolConstants.get("unable.to.expand.compound", dir, Util.getMessage(e)));
                                context.htmlReportDir = dir;
                            }
                            checkCreateDir(context.htmlReportDir, true);
                        }                    
					}
				}
				else if (s.equalsIgnoreCase(NL_VUS)) //$NON-NLS$
				{
					if (it.hasNext()) {
						// An unparsable count is logged and skipped; the bad token is still
						// consumed, so parsing resumes with the next flag.
						String vusString = it.next().toString();
						try {
							int vus = Integer.parseInt(vusString);
							if (context != null) {
								context.vus = vus;
							}
						} catch (NumberFormatException nfe)	{
							AppLogger.showMessage(nfe.toString(), 0);
						}
					}
				}
				else if (s.equalsIgnoreCase(NL_HPS)) //$NON-NLS$
				{
					if (it.hasNext()) {
						String hpsString = it.next().toString();
						try {
							int hps = Integer.parseInt(hpsString);
							if (context != null) {
								context.hps = hps;
							}
						} catch (NumberFormatException nfe) {
							AppLogger.showMessage(nfe.toString(), 0);
						}
					}
				}
				else if (s.equalsIgnoreCase(NL_XML)) //$NON-NLS$
				{
					if (it.hasNext()) {
						String file = (String)it.next();
                        if (context != null) {
                            try {
                                context.xmlReportFile = new GenericExpander().doWild(file);
                            } catch (FillwildException e) {
                                AppLogger.showMessage(WebtoolConstants.get("unable.to.expand.compound", file, Util.getMessage(e))); //$NON-NLS$
                                context.xmlReportFile = file;
                            }
                            checkCreateDir(context.xmlReportFile, false);
                        }
					}
				}
				else if (s.equalsIgnoreCase(NL_MINUTES))
				{
					try {
						if (it.hasNext()) {
							// The minutes value is converted to milliseconds; because 60000L is a
							// long the product does not overflow int, e.g. 5 gives 300000.
							long runFor = 60000L * Integer.parseInt((String)it.next());
							if (context != null) {
								context.runFor = runFor;
							}
						}
					} catch (NumberFormatException nfe) {
						AppLogger.showMessage(nfe.toString(), 0);
					}
				} 
				else if (s.equalsIgnoreCase(NL_DELAY)) {
				    try {
				        if(it.hasNext()) {
				            // The value is in seconds and is stored in milliseconds, e.g. 3 gives
				            // 3000.
				            long delaySec = Integer.parseInt((String)it.next());
				            if(context!=null) {
				                context.startupDelayMs = delaySec*1000L;
				            }
				        }
				    } catch (NumberFormatException e) {
				        AppLogger.showMessage(e.toString(), 0);
				    }
				}
                else if ( s.equalsIgnoreCase(NL_ROUTER) )
                {
                    // Forms accepted: -router search replace or -router -matchWhole search
                    // replace. An entry is kept only when a replace token follows; otherwise the
                    // option is dropped.
                    SearchAndReplaceValue value = new SearchAndReplaceValue();
                    if (it.hasNext())
                    {
                        String str = (String) it.next();
                        if (str.equals(NL_MATCHWHOLE))
                        {
                            value.matchWhole = true;
                            if (it.hasNext())
                                value.search = (String) it.next();
                        }
                        else
                        {
                            value.search = str;
                        }
                        
                        if (it.hasNext())
                        {
                            value.replace = (String) it.next();
                            searchAndReplaceValues.add(value);
                        }
                    }
                }
                else if ( s.equalsIgnoreCase(NL_ENV) )
                {
                    if (context != null && it.hasNext())
                    {
                        // Stored here and used by setEnv when the scenario's configuration is
                        // resolved, so -env must precede the scenario name.
                        context.env = it.next().toString();
                    }
                }             		
				else
				{
                    // Any token not matched above is treated as a scenario name; both sub-branches
                    // return, so tokens after it are never read.
                    WebtoolApp app = WebtoolApp.getWebtoolApp();
                    if (vuMode) {
                        WebProject project = app.getProject();
                        if (project != null) {
                            // Virtual user mode: the name is looked up among the project's
                            // scenarios.
                            MonkeyInfo info = MonkeyPlugIn.getInfo( project );
                            scenario = info.getScenario(s);
                            if (scenario != null )
                            {
                                if (context != null) {
                                    context.scenario = scenario;
                                }
                                if (batch instanceof AssortedBatch) {
                                    // The false argument is passed through to contains as is; the
                                    // scenario is added only when the batch does not already
                                    // report containing it.
                                    if (!(((AssortedBatch)batch).contains(scenario, false))) {
                                        ((AssortedBatch)batch).add(scenario);
                                    }
                                }
                            }
                            else
                            {
                                AppLogger.showMessage(WebtoolConstants.get("scenario.not.found.compound", s)); //$NON-NLS$
                            }
                        } else {
                            AppLogger.showMessage(STR_NO_PROJECT_LOADED);
                        }
                        
                        if (scenario!=null) {
                            return true;
                        }
                        return false;
                    } else {
                        Test rootTest = null;
                        SimulatorConfiguration conf = null;
                        // In ELT the project file's configuration is used; only when it has none
                        // is the open test, with -router replacements applied, used as the source.
                        if(WebtoolApp.isELT()) {
                            EltProjectFile projectFile = LoadTestAppPlugIn.getPlugIn().getEltProjectFile();
                            conf = projectFile.getConfiguration();
                            if(conf==null) {
                    			rootTest = getRootTest( searchAndReplaceValues, context );
                    			if(rootTest != null){
                    			    conf = getConfigFromTest(rootTest);
                    			}
                            }
                        } else {
                            if(WebtoolApp.isSOAtest()){
                        		rootTest = getRootTest(searchAndReplaceValues, context);
                        	} else {
                        		// Outside SOAtest and ELT (reached through -tests) the project's
                        		// tests are used and -router replacements are not applied.
                        		WebProject project = app.getProject();
                        		if(project != null) {
                        			rootTest = project.getTests(false);
                        		}
                        	}
                            // getConfigFromTest returns null for a null test, which leads to the
                            // cannot-start message below.
                            conf = getConfigFromTest(rootTest);
                        }
                        if(conf != null){
                            ltScenario = conf.getScenario(s);                            
                            if(ltScenario==null) {
                                AppLogger.showMessage(WebtoolConstants.get("scenario.not.found.compound2", s)); //$NON-NLS
                            } else {
                                // The configuration is attached to the scenario so that later
                                // users of the scenario can reach it.
                                ltScenario.setConfiguration(conf);
                                // store the reference of the scenario (from the config of the current rootTest) in the context
                                if (context != null) {
                                    context.testsScenario = ltScenario;
                                }
                                // Store the reference of the scenario in the batch.
                                if (batch instanceof AssortedBatch) {
                                    if (!(((AssortedBatch)batch).contains(ltScenario, false))) {
                                        ((AssortedBatch)batch).add(ltScenario);
                                    }
                                }
                                // Runs only after the scenario is found, applying the -env value
                                // read earlier.
                                setEnv(context, conf);
                            }
                        } else {
                            AppLogger.showMessage(STR_CANNOT_START_LOAD); //$NON-NLS
                        }
                        if(ltScenario != null){
                            return true;
                        }
                        return false;
                    }
				}
								
			}
			
            // Reaching here means the loop ended without meeting a scenario name, so the scenario
            // variable for the current mode is still null and the message is always shown.
            if (vuMode && scenario == null || !vuMode && ltScenario == null) {
                AppLogger.showMessage(STR_SCENARIO_NOT_SPECIFIED);
            }

		}

		// Also the result for a null or empty argument list.
		return false;
	}

	/**
	 * Returns the tool that runs the scenario the arguments name: the simulator's for a scenario
	 * of a load test configuration (after -tests, or outside site testing), else the one that
	 * runs the project's virtual user scenarios.
	 */
	static AbstractLoadTestTool createTool(Vector args) {
		// Vector.contains uses equals, so only an exact -tests token switches tools, matching the
		// case-sensitive check in checkArguments.
		boolean vuMode = !WebtoolApp.isSOAtest() && !WebtoolApp.isELT() && !args.contains(NL_TESTS);
		return vuMode ? new MonkeyBasedLoadTestTool() : new SimulatorBasedLoadTestTool();
	}

	/**
	 * A method determines if there is need to create missing directories.
	 * The check only happens on file-typed settings from command line, such for reports etc.
	 */
	static void checkCreateDir(String fileStr, boolean isDir) {
		// A null path, e.g. no report option given, does nothing.
		if (fileStr != null) {
			File dir = new File(fileStr);
			// dirs are computed differently than actual files
			if (!isDir) {
				// take the dir component of file path
				dir = dir.getParentFile();
			}
			if (dir != null) {
				if (!dir.exists()) {
					dir.mkdirs();
				}
			}
		}
	}

    /**
     * One -router replacement: the text to search for, its replacement and whether matchWhole was
     * requested. search can be null when -matchWhole is the last token before the replace value.
     */
    private static class SearchAndReplaceValue
    {
        String search;
        String replace;
        boolean matchWhole = false;
    }

    /**
     * Applies the -env name to the root suite's environment configuration, but only when the
     * configuration's component is a SoatestRunnable, a context is present and an environment was
     * given. A failure to set the name is logged and parsing continues.
     */
    private static void setEnv(LoadTestContext context, SimulatorConfiguration conf) {
        ComponentFactory cf = conf.getComponentFactory();
        SimRunnable component = cf.getComponent();
        if (component instanceof SoatestRunnable && context != null && context.env != null) {
            SoatestRunnable sr = (SoatestRunnable) component;
            
            TestSuite rootSuite = sr.getRootSuite();
            if (rootSuite != null) {
                EnvironmentConfiguration envConfig = rootSuite.getEnvironmentConfig();
                try {
                    envConfig.setRuntimeEnvironmentName(context.env);
                } catch (EnvironmentConfigurationException e) {
                    AppLogger.showMessage(e.toString(), 0);
                }
            }
        }
    }

    private static Test getRootTest(Vector searchAndReplaceValues, LoadTestContext context) {
        // The currently open test is the source; replacements change that test itself before its
        // configuration is read.
        Test rootTest = TestOpenUtil.getOpenTest();
        if (rootTest instanceof TestSuite) {
            Iterator itr = searchAndReplaceValues.iterator();
            TestSoapInterface soap = (TestSoapInterface)AppFeatureProvider.getAppFeature(TestSoapInterface.class);
            // Replacements run in command-line order, only when the open test is a suite and the
            // SOAP feature is available; in all other cases the open test is returned as is.
            if( soap != null )
            {
                while (itr.hasNext())
                {
                    SearchAndReplaceValue value = (SearchAndReplaceValue) itr.next();
                    soap.replaceAll((TestSuite)rootTest, value.search, value.replace, value.matchWhole);
                }
                return rootTest;
            }
        }
        return rootTest;
    }
    
    /**
     * Returns null without a message for a null test, and with a message when the test has no load
     * test configuration.
     */
    private static SimulatorConfiguration getConfigFromTest(Test test) {
        SimulatorConfiguration conf = null;
        if(test != null){
            conf = test.getLoadTestConfig();
            if (conf == null) {
                AppLogger.showMessage(WebtoolConstants.get("no.load.test.compound", test.getName()));
            }
        }
        return conf;
    }
}
