package webtool.browsercontroller;

import com.ellelia.file.FileUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.ParaSystem;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Static helpers shared by the browser controllers. Covers the cached style-property list, keeping
 * the controller in the batch context, window and frame error messages, waiting for the browser to
 * exit, and the user agent override.
 */
public final class BrowserControllerUtil {

	
	/**
	 * Key under which the controller is stored in the top batch context
	 */
	private static final String NL_BROWSERCONTROLLER = "BrowserController";//$NON-NLS-1$

	private static final String NL_SOATEST_USERAGENT_OVERRIDE = "soatest.useragent.override";//$NON-NLS-1$
	
	private static final String NL_VALIDATION = "validation";//$NON-NLS-1$

	private static final String NL_VALIDATION_STYLES_LIST_FILE = "validationStylesList.txt";//$NON-NLS-1$
	
	/**
	 * Maximum time to wait for the browser to close. This time is in
	 * milliseconds.
	 */
	public static final int MAX_WAIT_FOR_CLOSE = 10 * 1000;

	/**
	 * The length of time to wait between checks of
	 * isProcessRunning() in ms.
	 */
	public static final int WAIT_FOR_CLOSE_PAUSE_INTERVAL = 100;
	
	private static String[] userDefinedStyleProperties;
	
	// private constructor
	private BrowserControllerUtil() {
	}
	
	/**
	 * Builds the list once and caches it, so later calls return the same array. If the file cannot
	 * be read, a warning is logged and an empty array is cached, and the file is not read again.
	 */
	public static String[] getUserDefinedStyleProperties() {
		if (userDefinedStyleProperties == null) {
			// Read the list of style properties from the list file
			Vector<String> props = new Vector<String>();
			String filePath = ParaSystem.getInstallRoot() + NL_VALIDATION
					+ File.separator + NL_VALIDATION_STYLES_LIST_FILE;
			File file = new File(filePath);
			try {
				String contents = FileUtil.getContents(file);
				addUserDefinedStyleProperties(contents, props);

			} catch (IOException e) {
				Logger.getLogger().warnTrace(e);
			}
			userDefinedStyleProperties = (String[]) props.toArray(new String[] {});
		}
		return userDefinedStyleProperties;
	}

	/**
	 * Splitting on both CR and LF handles LF, CR and CRLF line endings alike. Each line is trimmed
	 * and blank lines are skipped. A repeated name is kept only at its first position.
	 */
	protected static void addUserDefinedStyleProperties(String contents,
			Vector<String> props) {
		StringTokenizer strTok = new StringTokenizer(contents,"\r\n");//$NON-NLS-1$
	    while (strTok.hasMoreTokens()) {
	    	String line = strTok.nextToken().trim();
	    	// look for lines that contain non white-space characters
	    	if (line.length() > 0) {
	    		if (!props.contains(line)) {
		    		props.add(line);
	    		}
	    	}
	    }
	}

	/**
	 * Returns null when the context is null or nothing has been stored. The controller lives on
	 * the top context, so every nested context of a batch sees the same one.
	 */
	public static BrowserController getStoredController(BatchContext context) {
        BrowserController ret = null;
        if (context != null) {
            TopBatchContext tbc = context.getTopBatchContext();
            ret = (BrowserController) tbc.get(NL_BROWSERCONTROLLER);
        }
        return ret;
    }
	
	 /**
	  * Unlike getStoredController, the context must not be null here. Storing again replaces any
	  * earlier controller.
	  */
	 public static void storeController(BrowserController controller, BatchContext context) {
	        TopBatchContext tbc = context.getTopBatchContext();
	        tbc.put(NL_BROWSERCONTROLLER, controller);
	    }

	/**
	 * A null window name stands for the main window.
	 */
	public static String createNoWindowMessage(String windowName) {
		String msg;
		if (windowName == null) {
			msg = BrowserControllerConstants.get("unable.to.find.main.window"); //$NON-NLS-1$
		} else {
			msg = BrowserControllerConstants.get(
					"unable.to.find.window", windowName); //$NON-NLS-1$
		}
	    
	    return msg;
	}
	
	public static String createNoFrameMessage(String windowName, String frameName) {
		String msg;
		if (windowName == null) {
			msg = BrowserControllerConstants.get("unable.to.find.frame.in.main.window", frameName); //$NON-NLS-1$
		} else {
			msg = BrowserControllerConstants.get("unable.to.find.frame", frameName, windowName); //$NON-NLS-1$
		}
		
		return msg;
	}

	/**
	 * Give the browser process a certain amount of time to close.  Then move on.
	 * @throws InterruptedException interrupted while sleeping
	 */
	public static void waitForProcessToExit(BrowserProcessHandler process) throws InterruptedException {
		// do the following loop until the maximum wait time has passed
		// or the process is no longer running
		long start = System.currentTimeMillis();
		// Polls every WAIT_FOR_CLOSE_PAUSE_INTERVAL (100 ms) for at most MAX_WAIT_FOR_CLOSE (10
		// s). It returns after that even if the process is still running; only the log line
		// records the outcome.
		while ((System.currentTimeMillis() - start) < MAX_WAIT_FOR_CLOSE) {
			if (process.isProcessRunning()) {
				Thread.sleep(BrowserControllerUtil.WAIT_FOR_CLOSE_PAUSE_INTERVAL);
			} else {
				// the process is not running, so we are done
				break;
			}
		}
		long elapsed = System.currentTimeMillis() - start;
		// Checked once more after the loop, so the log reflects the state after the last sleep or
		// the timeout.
		boolean exited = !process.isProcessRunning();
		Logger.getLogger().debug(String.format("Waited %d ms for process to exit. Process %s. Used %s.", elapsed, exited ? "exited" : "*did not* exit", process.getClass().getSimpleName()));
	}

	/**
	 * Concatenates the executable path and its arguments into a
	 * space separated command line.
	 * @param executablePath path to executable
	 * @param arguments each individual argument to be passed in
	 * @return combined command line string
	 */
	public static String getCommandLine(String executablePath, List<String> arguments) {
		// Each argument is trimmed and followed by one space, so the result always ends with a
		// space. For example "b.exe" with [" -a", "x "] gives "b.exe -a x ". No quoting is added.
		StringBuffer buff = new StringBuffer();
		buff.append(executablePath);
		buff.append(" ");//$NON-NLS-1$
		for (String arg : arguments) {
			buff.append(arg.trim());
			buff.append(" ");//$NON-NLS-1$
		}
		return buff.toString();
	}
	
	public static String getUserAgentOverride() {
		return System.getProperty(NL_SOATEST_USERAGENT_OVERRIDE);
	}
	
	public static void setUserAgentOverride(String userAgentOverride) {
		// A JVM-wide system property, so the override affects every controller. System.setProperty
		// throws NullPointerException for a null value.
		System.setProperty(NL_SOATEST_USERAGENT_OVERRIDE,userAgentOverride);
	}
}
