/*
 * Turns command-line arguments into application actions. processLateArguments walks the array once
 * and matches each flag without regard to case; a flag that takes values reads them by advancing
 * the shared loop index. It then calls the WebtoolApp, the AppTestManager feature, the proxy
 * preferences, or a load-test plug-in invoked by reflection. Flags that are not built in are
 * looked up in app.argumentHandlers, which is cleared after the loop, and any argument without a
 * leading dash is handed to FileTypeInfo.open. The help and dump output are printed by the private
 * helpers, with commands padded to a fixed column.
 */
package webtool.app;

import com.ellelia.app.App;
import com.ellelia.app.AppConstants;
import com.ellelia.file.BaseFile;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.ProxyPreferenceProvider;
import com.ellelia.proxy.AppProxySpecificsProvider;
import com.ellelia.proxy.ProxyUtil;
import com.ellelia.resource.ImageResource;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.CancelException;
import com.ellelia.util.IntegerUtil;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import webtool.rulewizard.RuleWizardPlugIn;

public class CommandLineProcessor implements CommandLineConstants {
	
	private static final String STR_AVAILABLE_ACTIONS = WebtoolConstants.get("available.actions");
	private static final String STR_EXPECTED_WSDL_URL = WebtoolConstants.get("expected.wsdl.url");
	private static final String STR_EXPECTED_BPEL_URL = WebtoolConstants.get("expected.bpel.url");
	
	/**
	 * These lists only drive the -help output; each entry is used as the key for its description
	 * in CommandLineNameDescription.
	 */
	private static final String[] FUNCTIONAL_TESTING_COMMANDS = {"-all", "-attach", "-cmd", "-dataSourceName", "-dataSourceRow", 
		"-html", "-ignore", "-mail", "-management", "-match", "-matchWhole", "-report", "-reportAllTraffic", "-reportHTML", 
		"-reportPDF", "-reportXML", "-router", "-run", "-runtest", "-testDirector", "-testManager", "-testName"};
	
	private static final String[] LOAD_TESTING_COMMANDS = {"loadtest", "-loadtestserver", "-minutes"};

	private static final String NL_FUNCTIONAL_TESTING_COMMANDS = "Functional Testing Commands";
	private static final String NL_LOAD_TESTING_COMMANDS = "Load Testing Commands";
	
	/**
	 * Passed to AppTestManager.runStaticTests to pick which static test a URL gets, BPEL or WSDL.
	 */
	public static final int NL_BPEL_TEST = 0;
	public static final int NL_WSDL_TEST = 1;
	
	private WebtoolApp app; // The application to which the command line processor instance is connected. 

	
	/**
	 * Constructor.
	 * @param webtoolApp
	 */
	public CommandLineProcessor(WebtoolApp webtoolApp) {
		app = webtoolApp;
	}
	
	/**
	 * Each argument is either an internal command or a file
	 * @param args command line parameters
	 */
	protected final void processLateArguments(String[] args, FileTypeInfo fileInfo) {
		// Branches advance i themselves to read the values that follow a flag, so the loop's own
		// i++ then moves past the last value read. Null entries are skipped, which is how
		// -loadtestserver hides a port number it has already read.
		l1: for (int i = 0; i < args.length; i++) {
			if (args[i] == null)
				continue;
			if (args[i].equalsIgnoreCase("-do")) {
				i++;
				if (i < args.length) {
					// If the console should be shown but is not visible yet, the command is queued
					// in app.scriptEventQueue instead of run now; otherwise it executes at once.
					if (app.showConsole()
						&& (app.getConsole() == null || !app.getConsole().isVisible())) {
						if (app.scriptEventQueue == null)
							app.scriptEventQueue = new ArrayList<>();
						app.scriptEventQueue.add(args[i]);
					} else {
						app.execute(args[i]);
					}
				}
			} else if (args[i].equalsIgnoreCase("-dump")) {
				System.out.println(STR_AVAILABLE_ACTIONS);
				if (app.isSOAPValid()) {
					dumpCommands(System.out);
				} else
					app.dumpActions(System.out, false);
			} else if (args[i].equalsIgnoreCase("-lastrule")) {
				openLastRule();
			} else if (
				args[i].equalsIgnoreCase("-lastproject")
					|| args[i].equalsIgnoreCase("-lastsite")
					|| args[i].equalsIgnoreCase("-lasttest")) {
				app.openLastProject();
			} else if (args[i].equalsIgnoreCase("-lastreport")) {
				// Every RecentReports feature is checked, and element 0 of each non-empty list is
				// opened as its most recent report.
				Iterator<Object> it = app.getFeatures();
				while (it.hasNext()) {
					Object o = it.next();
					if (o instanceof RecentReports) {
						RecentReports p = (RecentReports) o;
						Vector<BaseLocation> v = p.getRecentFiles();
						if (v != null && v.size() > 0) {
							BaseLocation file = (BaseLocation) v.elementAt(0);
							app.openReport(file);
						}
					}
				}
			} else if (args[i].equalsIgnoreCase("-info")) {
				// Prints the info and ends the JVM, but only for a standalone app; when embedded
				// the flag does nothing.
				if (!app.isEmbedded()) {
					System.out.println(app.getInfo());
					System.exit(0);
				}
			} else if (args[i].equalsIgnoreCase("-r")) {
				i++;
				if (i < args.length) {
					File f = new File(args[i]);
					if (f.exists()) {
						app.openReport(new BaseFile(f));
					} else {
						Object msgArgs[] = { args[i] };
						AppLogger.showMessage(
							WebtoolConstants.get(
								"no.such.report.file.compound",
								msgArgs));
					}
				}
			} else if (args[i].equalsIgnoreCase("-starttomcat")) {
				// The startTomcat flag stops a second start; the argument to startTomcat differs
				// between -starttomcat (true) and the server flags below (false).
				if (!app.startTomcat) {
					app.startTomcat(true);
				}
			} else if (
				args[i].equalsIgnoreCase("-startServer")
				|| args[i].equalsIgnoreCase("-startStubServer")
				|| args[i].equalsIgnoreCase("-startVirtualizeServer")
			) {
				if (!app.startTomcat) {
					app.startTomcat(false);
				}
				// Rechecks the flag after the start call, so the message appears only if the
				// server is now marked as started.
				if (app.startTomcat) {
					AppLogger.showMessage(AppConstants.get("stub.server.started"));
				}
			} else if (args[i].equalsIgnoreCase("-sysinfo")) {
				App.dumpSysInfo(System.out);
			} else if (args[i].equalsIgnoreCase("-run")) {
				i++;
				if ((i < args.length) && (args[i] != null)) {
					File scriptFile = new File(args[i]);
					if (scriptFile.exists()) {
						// Same deferral as -do: while the console is pending, the File is queued;
						// otherwise it runs now, and a non-null result is treated as an error text
						// to show.
						if (app.showConsole()
							&& (app.getConsole() == null || !app.getConsole().isVisible())) {
							if (app.scriptEventQueue == null)
								app.scriptEventQueue = new Vector<>();
							app.scriptEventQueue.add(scriptFile);
						} else {
							String result = app.executeFile(scriptFile);
							if (result != null) {
								Object msgArgs[] = { scriptFile.getName(), result };
								AppLogger.showMessage(
									WebtoolConstants.get(
										"unable.to.execute.script.compound",
										msgArgs));
							}
						}
					} else {
						Object msgArgs[] = { args[i] };
						AppLogger.showMessage(
							WebtoolConstants.get("no.such.file.compound", msgArgs));

					}
				}
			} else if (args[i].equalsIgnoreCase("-runtest")) {
				// -runtest takes every remaining argument, so the loop ends after it and no later
				// flag is handled here.
				Vector<String> additionalArgs = new Vector<String>();
				for (i++; i < args.length; i++) {
					additionalArgs.add(args[i]);
				}

				AppTestManager testManager = (AppTestManager) AppFeatureProvider.getAppFeature(AppTestManager.class);
				if (testManager != null) {
					testManager.runTest(additionalArgs);
				}
			} else if (args[i].equalsIgnoreCase("-runwsdltest")) {
				// The next argument must be the WSDL URL; everything after it goes to the test
				// manager as extra arguments, which also ends the loop.
				i++;
				if (i < args.length) {
					String url = args[i];

					Vector<String> additionalArgs = new Vector<String>();
					for (i++; i < args.length; i++) {
						additionalArgs.add(args[i]);
					}

					AppTestManager testManager = (AppTestManager) AppFeatureProvider.getAppFeature(AppTestManager.class);
					if (testManager != null) {
						testManager.runStaticTests(url, additionalArgs, CommandLineProcessor.NL_WSDL_TEST);
					}
				} else {
					AppLogger.showMessage(STR_EXPECTED_WSDL_URL);
				}
			} else if (args[i].equalsIgnoreCase("-runbpeltest")) {
				i++;
				if (i < args.length) {
					String url = args[i];

					Vector<String> additionalArgs = new Vector<String>();
					for (i++; i < args.length; i++) {
						additionalArgs.add(args[i]);
					}

					AppTestManager testManager = (AppTestManager) AppFeatureProvider.getAppFeature(AppTestManager.class);
					if (testManager != null) {
						testManager.runStaticTests(url, additionalArgs, CommandLineProcessor.NL_BPEL_TEST);
					}
				} else {
					AppLogger.showMessage(STR_EXPECTED_BPEL_URL);
				}
			} else if (StringUtil.equals(args[i], "-proxy")) {
				// The following argument is the proxy spec parsed by setupProxy; if it is missing
				// the flag is ignored.
				i++;
				if (i < args.length){
					setupProxy(args[i]);
				}
			} else if (args[i].equalsIgnoreCase("-loadtestserver")) {
				// The server is started first; then the next argument is read as a port only if
				// IntegerUtil.isNumber accepts it, so a following flag or file name is left for
				// the next pass.
				startLoadtestServer();
				ImageResource.enabled = false;
				
				// Check if a port number was given
				if (i+1 < args.length) {
					if ((args[i+1] != null)&& (IntegerUtil.isNumber(args[i+1]))) {
						i++;
						try {
							// Parse the port number
							String str = args[i];
							
							int port = Integer.parseInt(str);
							// Values outside 0..65535 are sent to the same catch as unparsable
							// text, so both show the bad-port message and leave app.serverPort
							// unchanged.
							if (port <0 || port > 65535) {
								throw new NumberFormatException();
							}

							app.serverPort = port;
							
						} catch (NumberFormatException e) {
							Object msgArgs[] = { args[i] };
							AppLogger.showMessage(WebtoolConstants.get("bad.port.compound", msgArgs));
						}
						
						// Ignore the port number argument
						args[i] = null;
					}
				}
			} else if (args[i].equalsIgnoreCase("-s")) {
				i++;
				if (i < args.length) {
					File f = new File(args[i]);
					if (f.exists()) {
						try {
							app.openProject(new BaseFile(f));
						} catch (CancelException e) {
						}
					} else {
						Object msgArgs[] = { args[i] };
						AppLogger.showMessage(
							WebtoolConstants.get(
								"no.such.site.file.compound",
								msgArgs));
					}
				}
			} else if (args[i].equalsIgnoreCase("-help")) {
				dumpCommandAndDescription(System.out);
				
				if (!app.isEmbedded()){
					System.exit(0);
				}
			} else if (args[i].startsWith("-")) {
				// commands start with -

				String flag = args[i].substring(1);

				// i now points at the first value after the flag, so theArgs starts with that
				// value.
				i++;

				// The flag is lower-cased before lookup, so matching is case-insensitive as long
				// as the handler keys are stored in lower case.
				ArgumentHandler handler = (ArgumentHandler) app.argumentHandlers.get(flag.toLowerCase());
				if (handler != null) {
					// pass the remaining arguments; the handler returns how many it used
					String[] theArgs = new String[args.length - i];
					for (int j = 0; j < theArgs.length; j++) {
						theArgs[j] = args[i + j];
					}
					int processed = handler.processArguments(theArgs);
					// The handler returns how many values it used. Adding processed - 1 counts the
					// loop's own i++. For example, with "-x a b c" and the flag at 0, i is 1; a
					// return of 2 gives i = 2, and the loop moves on to "c". A return of 0 makes
					// "a" the next argument read.
					if (processed >= 0 && processed <= args.length - i) {
						// the command has been processed, so increase i
						i += (processed - 1);
					} else {
						Object msgArgs[] = { Integer.toString(processed) };
						AppLogger.showMessage(
							WebtoolConstants.get(
								"unexpected.processed.args.compound",
								msgArgs));
						// A count below zero or beyond the remaining values means i can't be
						// trusted, so the rest of the arguments are dropped.
						i = args.length; // abort processing
					}
				} else {
					Object msgArgs[] = { flag };
					AppLogger.showMessage(
						WebtoolConstants.get("unknown.option.compound", msgArgs));
				}
			} else { // opening a file
				try {
					// The index is passed along with the name; a cancelled open is ignored so that
					// later arguments are still handled.
					fileInfo.open(args[i], i);
				} catch (CancelException e) {
					// Opening the file was cancelled
				}
			}
		}
		
		// the handlers are no longer needed
		app.argumentHandlers.clear();
	}

	/**
	 * Format output to that each command and description is more readable.
	 * @param out
	 * @param str
	 * @param desc
	 */
	private void formatOutput(PrintStream out, String str, String desc){
		final int TAB_LENGTH = 4;
		final int NUM_TABS = 6;
		final String NL_TAB = "    ";
		final String NL_WHITE_SPACE = " ";
		
		// Pads the command to 24 characters (6 tabs of 4 spaces). For example, "-html" (5 chars)
		// gives numTabs 2 and remainingWS 3, so 4 tabs of 16 spaces plus 3 spaces are added, and
		// the description starts at column 24. A command of 24 or more characters gets no tabs and
		// only the partial-tab spaces.
		int strLength = str.length();
		int numTabs = (int)Math.ceil((double)strLength/(double)TAB_LENGTH);
		int remainingWS = numTabs*TAB_LENGTH - strLength;

		String totalTabs = "";
		for (int i=0; i<NUM_TABS-numTabs; i++){
			totalTabs += NL_TAB;
		}
		for (int i=0; i<remainingWS; i++){
			totalTabs += NL_WHITE_SPACE;
		}

		out.println(str + totalTabs + desc);
	}
	
	/**
	 * Dumps the command line options when st -help is invoked.
	 * @param out
	 */
	private void dumpCommandAndDescription(PrintStream out){
		// The -help text: fixed usage lines and examples, then the functional and load-testing
		// commands with their descriptions.
		final String NL_USAGE = "Usage: st.exe -cmd <command>...";
		final String NL_EXAMPLE = "Example 1: st.exe -cmd -runtest -all <directory>";
		final String NL_EXAMPLE_2 = "Example 2: st.exe -cmd -runtest filename.tst -reportHTML reportfile.html";
		
		out.println(NL_USAGE);
		out.println(NL_EXAMPLE);
		out.println(NL_EXAMPLE_2);
		out.println();
		
		out.println(NL_FUNCTIONAL_TESTING_COMMANDS + ":");
		
		for (int i=0; i<FUNCTIONAL_TESTING_COMMANDS.length; i++) {
			String command = FUNCTIONAL_TESTING_COMMANDS[i];
			String desc = CommandLineNameDescription.get(command);

			formatOutput(out, command, desc);
		}
		
		out.println();
		
		out.println(NL_LOAD_TESTING_COMMANDS + ":");
		
		for (int i=0; i<LOAD_TESTING_COMMANDS.length; i++) {
			String command = LOAD_TESTING_COMMANDS[i];
			String desc = CommandLineNameDescription.get(command);

			formatOutput(out, command, desc);
		}
	}
	
	/**
	 * Called when st -dump is invoked. Writes a list of commands.
	 * @param out - output stream for commands. 
	 */
	private void dumpCommands(PrintStream out) {
		// Fixed usage guide printed by -dump when app.isSOAPValid(); otherwise the caller lists
		// the app's actions instead.
		final String NL_WINDOWS_ST_CMD = "st.exe -cmd -run SCRIPT";
		final String NL_UNIX_ST_CMD = "soaptest -cmd -run SCRIPT";
		final String NL_FUNCTIONAL_TEST_CMD = "runtest [-all <testDirectory> | <*.tst>] [-reportHTML | -reportXML] <reportFile>";
		final String NL_LOAD_TEST_CMD1 = "open <*.tst>";
		final String NL_LOAD_TEST_CMD2 = "loadtest [-minutes] <minutes> <dir/*.rpt> [-html] <dir> <Scenario Name>";
		
		final String NL_ARROW_SPACER= "    -> ";
		final String NL_PLUS_SPACER = "  + ";
		
		final String STR_TO_RUN_TESTS = WebtoolConstants.get("to.run.tests");
		final String STR_ON_WINDOWS = WebtoolConstants.get("on.windows");
		final String STR_ON_UNIX = WebtoolConstants.get("on.unix");
		final String STR_TO_RUN_FUNCTIONAL_TESTS = WebtoolConstants.get("to.run.functional.tests");
		final String STR_TO_RUN_LOAD_TESTS = WebtoolConstants.get("to.run.load.tests");
		final String STR_PLEASE_REFER_TO_DOCUMENTATION = WebtoolConstants.get("please.refer.to.documentation");
		
		out.println(STR_TO_RUN_TESTS);
		out.println(NL_PLUS_SPACER + STR_ON_WINDOWS);
		out.println(NL_ARROW_SPACER + NL_WINDOWS_ST_CMD);
		out.println(NL_PLUS_SPACER + STR_ON_UNIX);
		out.println(NL_ARROW_SPACER + NL_UNIX_ST_CMD);
		out.println();
		
		out.println(STR_TO_RUN_FUNCTIONAL_TESTS);
		out.println(NL_ARROW_SPACER + NL_FUNCTIONAL_TEST_CMD);
		out.println();
		
		out.println(STR_TO_RUN_LOAD_TESTS);
		out.println(NL_ARROW_SPACER + NL_LOAD_TEST_CMD1);
		out.println("       " + NL_LOAD_TEST_CMD2);
		out.println("\n" + STR_PLEASE_REFER_TO_DOCUMENTATION);
	}

	/**
	 * Opens the most recently used rule in the rule wizard
	 */
	private void openLastRule() {
		// Does nothing without a console or when no RuleWizardPlugIn is registered.
		if (app.getConsole() != null) {
			RuleWizardPlugIn wizPlug =
				(RuleWizardPlugIn) app.plugInManager.findPlugIn(RuleWizardPlugIn.class);
			if (wizPlug != null) {
				wizPlug.openLastRule();
			}
		}
	}

	/**
	 * Sets up the application so it can get to the internet via a proxy.
	 * 
	 * @param proxyString proxy user name, host and port
	 */
	private void setupProxy(String proxyString) {
		// change proxy settings according to command-line settings
		String username = null;
		String password = null;
		String host = null;
		String port = null;

		// Parses "user:password@host:port". For "bob:pw@proxy:8080": at is 6, i is 3 and i2 is 12,
		// so the user is "bob" and the password is "pw". i then becomes 12, and the host is the
		// text between 7 and 12, "proxy", with port "8080". For "proxy:8080": at is -1 and i is 5,
		// so the host is "proxy" and no credentials are set. A string with no colon leaves host
		// null.
		int at = proxyString.indexOf('@');
		int i = proxyString.indexOf(':');
		int i2 = proxyString.indexOf(':', i + 2);

		// split postfix in name and password
		if (at > 0 && i >= 0 && i < at) {
			username = proxyString.substring(0, i);
			password = proxyString.substring(i + 1, at);
		}

		// split postfix in host and port
		if (i2 > i)
			i = i2;
		// The host runs from just after '@' (or from 0 when at is -1) up to the colon before the
		// port, and the port is everything after that colon.
		if (i > 0 && (at < 0 || at < i2)) {
			host = proxyString.substring(at + 1, i);

			port = proxyString.substring(i + 1, proxyString.length());
		}

		// With a host, manual proxy use is forced: auto-config off, proxy on, and the same
		// settings shared. Credentials are stored only when both parts were parsed, and the result
		// is applied at once through ProxyUtil.
		if (host != null) {
			ProxyPreferenceProvider preferences = AppPreferenceProvider.getProxyPreferenceProvider();
			preferences.setProxyConfiguration(
				host,
				port != null ? port : "", /* proxy host/port */
				"",
				"",
				"",
				"");
			preferences.setUseProxyAutoConfig(false);
			preferences.setUseProxy(true);
			preferences.setUseSameProxySettings(true);
		
			if (username != null && password != null) {
				preferences.setProxyUserId(username);
				preferences.setProxyPasswd(password);
				preferences.setUseProxyAuthentication(true);
			}

			ProxyUtil.applyProxyConfiguration(AppProxySpecificsProvider.getProxySpecifics());
		} else {
			// Reached when the string has no usable host:port part; nothing in the preferences is
			// changed.
			AppLogger.showMessage(WebtoolConstants.get("could.not.read.proxy.settings")); //$NON-NLS-1$
		}
	}

	/**
	 * Starts the internal web server for loadtesting.
	 */
	private void startLoadtestServer(){
		final String NL_LOAD_TEST_PLUG_IN = "webtool.loadtest.LoadtestPlugIn";
		final String NL_START_METHOD = "startServer"; // start server method in loadtest plug in
		
		try{
			// The load-test plug-in is found by class name, and its startServer method is called
			// by reflection with no arguments, so this class has no compile-time link to it.
			Object ltPlugIn = app.plugInManager.findPlugIn(NL_LOAD_TEST_PLUG_IN);
			// Class.forName runs even when no plug-in is registered, so a missing class is logged
			// here.
			Class<?> c = Class.forName(NL_LOAD_TEST_PLUG_IN);
			
			//start lt server
			if (ltPlugIn != null){
				Method m = c.getDeclaredMethod(NL_START_METHOD, (Class<?>[])null);
				m.invoke(ltPlugIn, (Object[])null);
			}
		} catch(NoSuchMethodException e){
			// Each reflection failure is only logged; processLateArguments carries on with the
			// port and later arguments.
			AppLogger.logException(e);
		} catch(ClassNotFoundException e){
			AppLogger.logException(e);
		} catch(SecurityException e){
			AppLogger.logException(e);
		} catch(IllegalAccessException e){
			AppLogger.logException(e);
		} catch(InvocationTargetException e){
			AppLogger.logException(e);
		}
	}
}
