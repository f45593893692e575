/*
 * Launches a separate JVM that runs the web tool application with a fixed classpath, fixed system
 * properties and rule wizard options, then relays everything the child process prints to this
 * process's console. Two reader threads drain the child's standard output and error streams at the
 * same time. Meanwhile the main thread blocks in waitFor and then prints the exit code. The
 * finally block hands the process to ProcessUtil to close its streams, whether or not the launch
 * succeeded.
 */
package webtool.rulewizard.eclipse;

import com.ellelia.util.ProcessUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import wizard.rule.WizardLicense;

public
class RuleWizardDriver
{
	private static final String NL_JAVA = "java";
	private static final String NL_CP = "-cp";
	private static final String NL_JYTHON_JAR_MAIL = "\"jython.jar;mail.jar;xercesImpl.jar;xmlParserAPIs.jar;wizard.jar;parasoft.jar\"";
	private static final String NL_DINSTALL_ROOT_C = "-Dinstall.root=\"c:/home/example/user\"";
	private static final String NL_DWIZARD_DB_EXCLUDE = "-Dwizard.db.exclude=\"Java.cwd\"";
	private static final String NL_WEBTOOL_APP_WEBTOOL_APP = "webtool.app.WebtoolApp";
	private static final String NL_C_HOME_EXAMPLE = "c:/home/example/user";
	private static final String NL_RULEDOCS = "-ruledocs";
	private static final String NL_CONFIG = "-config";
	private static final String NL_JTEST_RULE_WIZARD_XML = "JTestRuleWizard.xml";
	private static final String NL_RULEDIR = "-ruledir";
	private static final String NL_RULEWIZARD = "-rulewizard";

public static void main(String[] args)
{
	// exec receives one array element per argument, so each option flag is followed directly by
	// its value; the final element comes from WizardLicense at run time.
	String[] command = {NL_JAVA, NL_CP, NL_JYTHON_JAR_MAIL, NL_DINSTALL_ROOT_C, NL_DWIZARD_DB_EXCLUDE, NL_WEBTOOL_APP_WEBTOOL_APP, NL_CONFIG, NL_JTEST_RULE_WIZARD_XML, NL_RULEDOCS, NL_RULEDIR, NL_C_HOME_EXAMPLE, NL_RULEWIZARD, WizardLicense.enablingString()};

	// Declared outside the try so the finally block can pass it to ProcessUtil even when exec
	// throws, in which case it is still null.
	Process p = null;
	try
	{		
		p = Runtime.getRuntime().exec(command);
		final InputStream istream = p.getInputStream();
		final BufferedReader processReader = new BufferedReader(new InputStreamReader(istream));

		final InputStream estream = p.getErrorStream();
		final BufferedReader errorReader = new BufferedReader(new InputStreamReader(estream));
		
		// Each stream gets its own thread because a child that fills one pipe while the parent
		// blocks reading the other would stall; each thread ends when readLine returns null at end
		// of stream.
		Thread readFromProcess = new Thread() {
			public void run() {
				try {
					while (true) {
						String line = processReader.readLine();
						if (line != null)
							System.out.println(line);
						else
							break;
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		};

		// Error lines also go to System.out, so both outputs interleave on one console in whatever
		// order the two threads read them.
		Thread readErrorFromProcess = new Thread() {
			public void run() {
				try {
					while (true) {
						String line = errorReader.readLine();
						if (line != null)
							System.out.println(line);
						else
							break;
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		
		readFromProcess.start();
		readErrorFromProcess.start();
		// The reader threads are not joined, so trailing child output can still print after the
		// exit value below.
		p.waitFor();
		System.out.println(p.exitValue());
	}	
	catch (Exception e) {
		// Failures from exec, stream setup or an interrupt during waitFor are printed, and main
		// then returns normally.
		e.printStackTrace();
	}
	finally
	{
		ProcessUtil.closeStreams(p);
	}
}
}
