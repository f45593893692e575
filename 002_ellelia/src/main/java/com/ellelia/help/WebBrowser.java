/*
 * Opens URLs and local files in an external web browser and keeps a serializable launch
 * configuration for each browser. show(String) normalizes the URL, then dispatches on type. The
 * automatic mode runs autoBrowse, which probes DDE servers and finally the registry's http open
 * command. Each named browser goes through show(Argv, ...), which tries DDE first and otherwise
 * runs that browser's argument list with the URL substituted for "%1". setDefaults fills the lists
 * at construction, from registry lookups on Windows or from "-remote" templates elsewhere, and
 * writeOn/readFrom persist them in a versioned layout.
 */
package com.ellelia.help;

import com.ellelia.file.FileUtil;
import com.ellelia.nativecode.NativeCodeException;
import com.ellelia.nativecode.NativeDDE;
import com.ellelia.nativecode.NativeRegistry;
import com.ellelia.net.URLUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Argv;
import com.ellelia.util.ProcessUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnreachableCodeException;
import com.ellelia.util.UnsupportedVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances are mutable, and getArgs and setArgs hand the Argv fields out and take them in
 * directly, so a list obtained from one of them is this browser's live configuration.
 */
public class WebBrowser implements HtmlViewer {
    
    //remember to change version if you add a new field that should be serialized
    private static final int version = 3;
    
    /**
     * Registry values naming the DDE server, topic and command template registered for opening
     * http URLs; autoBrowse tries these before the fixed per-browser DDE names below.
     */
    private static final String DDE_APPLICATION_KEY =
        "HKEY_CLASSES_ROOT\\http\\shell\\open\\ddeexec\\Application";
    private static final String DDE_TOPIC_KEY =
        "HKEY_CLASSES_ROOT\\http\\shell\\open\\ddeexec\\Topic";
    private static final String DDE_ARGS_KEY =
        "HKEY_CLASSES_ROOT\\http\\shell\\open\\ddeexec";
    private static final String DDE_OPEN_URL_TOPIC = "WWW_OpenURL";
    private static final String DDE_NETSCAPE_APP = "NSShell";
    private static final String DDE_IEXPLORE_APP = "IExplore";
    private static final String DDE_OPERA_APP = "Opera";
    private static final String DDE_FIREFOX_APP = "Firefox";
    private static final String DDE_CHROME_APP = "Chrome";
    private static final String COMMAND_REGISTRY_KEY =
        "HKEY_CLASSES_ROOT\\http\\shell\\open\\command";
    /**
     * show(Argv, ...) treats an argument list whose second element equals this flag as a
     * remote-control call and watches its error output.
     */
    private static final String REMOTE_FLAG = "-remote";
    
    /**
     * Prefix removed from exception messages before they are shown; the substring(20) calls drop
     * these 19 characters and the one after them.
     */
    private static final String IO_EXCEPTION_PREFIX = "java.io.IOException";
    private static final String OPEN_URL_METHOD = "openURL";

    private static final String IE_PATH_KEY =
        "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\IEXPLORE.exe";
    private static final String IE_VERSION_KEY =
        "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Internet Explorer";
    
    private static final String FIREFOX_PATH_KEY =
        "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\firefox.exe";
    private static final String FIREFOX_VERSION_KEY =
        "HKEY_LOCAL_MACHINE\\SOFTWARE\\Mozilla\\Mozilla Firefox";
    
    private static final String CHROME_PATH_KEY =
        "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\chrome.exe";

    private static final String NETSCAPE_PATH_KEY =
        "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\Netscape.exe";

	/**
	 * setDefaults checks os.name with this prefix, while getFirefoxPath, getChromePath and
	 * getFirefoxVersion look for WINDOWS_NAME anywhere in the name.
	 */
	private static final String WINDOWS_OS_PREFIX = "Win";
	
	/**
	 * Default templates off Windows; show(Argv, ...) replaces the "%1" with the URL at launch
	 * time.
	 */
	private static final String NETSCAPE_REMOTE_ARGS =
		"netscape -remote 'openURL(%1)'";
    private static final String FIREFOX_REMOTE_ARGS =
        "firefox -remote 'openURL(%1)'";
    
    private static final String CHROME_REMOTE_ARGS =
        "chrome -remote 'openURL(%1)'";
    
    private static final String MRJ_FILE_UTILS_CLASS =
        "com.apple.mrj.MRJFileUtils";
    /**
     * getNetscapePath appends a number and EXE_SUFFIX to this, giving keys ending in Netscp7.exe
     * and the like.
     */
    private static final String NETSCAPE_PATH_KEY_PREFIX =
        "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\Netscp";
    private static final String EXE_SUFFIX = ".exe";
    private static final String OS_NAME_PROPERTY = "os.name";
    private static final String WINDOWS_NAME = "Windows";
    private static final String MAC_NAME = "mac";
    private static final String OS_ARCH_PROPERTY = "os.arch";
    private static final String X86_ARCH = "x86";
    private static final String VERSION_VALUE = "Version";
    private static final String SVC_VERSION_VALUE = "svcVersion";
    private static final String MAIN_SUBKEY = "Main";
    private static final String PATH_TO_EXE = "PathToExe";
    /**
     * Group 1 captures the dotted version after the product name; with DOTALL the outer .* may
     * span lines, so output "Mozilla Firefox 52.0.1\n" yields "52.0.1".
     */
    private static final String FIREFOX_VERSION_PATTERN =
        ".*Mozilla Firefox ((\\d)+\\.(\\d)+(\\.(\\d)+)*).*";
    private static final String BACKSLASH = "\\";
    private static final String MAC_OS_NAME_PREFIX = "Mac OS";
    private static final String VERSION_FLAG = "-version";
    private static final String APP_SUFFIX = ".app";
    /**
     * Location of the executable inside a .app bundle, joined to the bundle path by
     * getMacintoshPath.
     */
    private static final String MAC_EXECUTABLE_DIR = 
        "Contents" + File.separator + "MacOS" + File.separator;
    public static final String FIREFOX_MAC_EXECUTABLE = "firefox-bin";
    public static final String CHROME_MAC_EXECUTABLE = "Google Chrome";
    
    /** Specifies automatic detection of the installed browser. */
    public static final int BROWSER_AUTOMATIC = 0;
    
    /** Specifies the Netscape web browser. */
    public static final int BROWSER_NETSCAPE = 1;
    
    /** Specifies Microsoft Explorer web browser. */
    public static final int BROWSER_EXPLORER = 2;
    
    /**  Specifies some other web browser. */
    public static final int BROWSER_OTHER = 3;

    /** Specifies Mozilla FireFox web browser. */
    public static final int BROWSER_FIREFOX = 4;
    
    /** Specifies Chrome web browser. */
    public static final int BROWSER_CHROME = 5;

	/**
	 * One of the BROWSER_ constants; show(String) reports values outside them as unconfigured, and
	 * getArgs and setArgs throw for those values and for BROWSER_AUTOMATIC.
	 */
	protected int type;
	/**
	 * When true, failures only return false and no AppLogger message is shown; writeExternal does
	 * not store this flag.
	 */
	protected boolean silent = false;
	/**
	 * In each list an element containing "%1" marks where the URL goes; without one the URL is
	 * appended as the last argument.
	 */
	protected Argv explorerArgs = new Argv();
	protected Argv netscapeArgs = new Argv();
    protected Argv firefoxArgs = new Argv();
    protected Argv chromeArgs = new Argv();
	protected Argv otherArgs = new Argv();
	// use dde to communicate with the browser
	protected boolean useDDE = true;
	
	
	/**
	 * Compares type, both flags and all five argument lists, including silent, which is not
	 * serialized.
	 */
	public boolean equals(Object obj) {
	    if(!(obj instanceof WebBrowser))
	        return false;
	    
	    WebBrowser wb = (WebBrowser) obj;
	    
        if (type == wb.type &&
                silent == wb.silent &&
                useDDE == wb.useDDE &&
                explorerArgs.equals(wb.explorerArgs) &&
                netscapeArgs.equals(wb.netscapeArgs) &&
                firefoxArgs.equals(wb.firefoxArgs) &&
                chromeArgs.equals(wb.chromeArgs) &&
                otherArgs.equals(wb.otherArgs)) { 
            return true;
        }
        return false;
	}
	
	/**
	 * Uses only four of the lists, which still keeps the equals contract because each of them is
	 * also compared in equals.
	 */
	public int hashCode() {
	    return explorerArgs.hashCode() ^
	            netscapeArgs.hashCode() ^
	            firefoxArgs.hashCode() ^
	            chromeArgs.hashCode();
	}
	
	/**
	 * Because defaults are filled here, every new instance queries the registry on Windows before
	 * any setter can run.
	 */
	public WebBrowser() {
		setDefaults();
	}
	
	public void setType(int t) {
		type = t;
	}
	
	public int getType() {
		return type;
	}

	/** replaces the first occurrence of "%1" in the command string with
	the full url of the file to be viewed */
	static String replaceArgs(String cmd, String arg) {
		int i = cmd.indexOf("%1");
		if (i < 0) {
			return cmd + " " + arg;
		} else {
			return cmd.substring(0, i) + arg + cmd.substring(i + 2);
		}
	}

	/** tries to send a 'dde' command to a running web browser */
	boolean tryBrowse(String id, String topic, String cmd, String url) {
		// Any null part reports failure without contacting DDE, which lets autoBrowse pass
		// registry values straight in.
		if (!(id!=null && topic!=null && cmd!=null) ) {
            return false;
        }
		cmd = replaceArgs(cmd, url);
		try {
			// A false result and a NativeCodeException both count as failure, so the caller moves
			// on to its next candidate.
			if (!NativeDDE.issueCommand(id, topic, cmd)) {
                return false;
            }
		} catch (NativeCodeException ex) {
			Logger.getLogger().warnTrace(ex);
			return false;
		}
		return true;
	}

	/** automatically tries various DDE commands to launch the web
	 * browser */ 
	boolean autoBrowse(String url) {
		// Stops at the first success in a fixed order: the registry's own DDE settings, then
		// Netscape, Internet Explorer, Firefox, Chrome and Opera by DDE name, and last the
		// registry's open command run as a process.
		try {
			// A NativeCodeException from any registry read jumps to the outer catch, so none of
			// the later fallbacks are tried.
			String id = NativeRegistry.getRegistryKey(DDE_APPLICATION_KEY);
			String topic = NativeRegistry.getRegistryKey(DDE_TOPIC_KEY);
			String args = NativeRegistry.getRegistryKey(DDE_ARGS_KEY);
			
			if (tryBrowse(id, topic, args, url)) {
                return true;
            }
			if (tryBrowse(DDE_NETSCAPE_APP, DDE_OPEN_URL_TOPIC, "%1", url)) {
                return true;
            }
			if (tryBrowse(DDE_IEXPLORE_APP, DDE_OPEN_URL_TOPIC, "\"%1\",,-1,0,,,,", url)) {
                return true;
            }
			if (tryBrowse(DDE_FIREFOX_APP, DDE_OPEN_URL_TOPIC, "\"%1\",,0,0,,,,", url)) {
                return true;
            }
			if (tryBrowse(DDE_CHROME_APP, DDE_OPEN_URL_TOPIC, "\"%1\",,0,0,,,,", url)) {
                return true;
            }
			if (tryBrowse(DDE_OPERA_APP, DDE_OPEN_URL_TOPIC, "\"%1\"", url)) {
                return true;
            }

			// as a last resort, launch the command directly
			String cmd = NativeRegistry.getRegistryKey(COMMAND_REGISTRY_KEY);
			// With no open command registered there is nothing left to try; the user is told
			// unless silent.
			if (cmd == null) {
				if (!silent) {
                    AppLogger.showMessage(HelpConstants.get("no.browser.configured"), 0);
                }
				return false;
			}
			cmd = replaceArgs(cmd, url);
			try {
				// Runtime.exec(String) splits the command on whitespace and runs it without a
				// shell.
				Runtime.getRuntime().exec(cmd);
			} catch (IOException ex) {
				if (!silent) {
					String message = ex.getMessage();
					if (message != null && message.startsWith(IO_EXCEPTION_PREFIX)) {
                        message = message.substring(20);
                    }
					AppLogger.showMessage(HelpConstants.get("unable.to.launch.browser") +
						(message==null ? "" : "\n"+message), 0);
					return false;
				} else {
                    return false;
                }
			}
			return true;
		} catch (NativeCodeException ex) {
			Logger.getLogger().warnTrace(ex);
			return false;
		}
	}

	/**
	 * Launches a web browser with the specified argument set and displays the file.
	 */
	boolean show(Argv argv, boolean useDDE, String id,
			String topic, String cmd, String url) {
		// DDE is tried only when enabled and a server name is given; BROWSER_OTHER passes false
		// and null, and a failed or throwing DDE call falls through to starting a process.
		if (useDDE && id!=null) {
			cmd = replaceArgs(cmd, url);
			try {
				if (NativeDDE.issueCommand(id, topic, cmd)) {
                    return true;
                }
			} catch (NativeCodeException ex) {
				Logger.getLogger().warnTrace(ex);
			}
			// fall through to standard invoke
		}
		
        // An empty list means no executable is configured, as when setDefaults found no registry
        // path for that browser.
        if (argv.size() == 0) {
            if (!silent) {
                AppLogger.showMessage(HelpConstants.get("no.browser.configured"), 0);
            }
			return false;
		}
		try {
            
			// setElementAt and addElement below act on the list returned by getCopy, not on the
			// argv passed in.
			Argv copy = argv.getCopy();
			boolean done = false;
            
			Enumeration<String> e = copy.elements();
			int idx = 0;
			
			while (e.hasMoreElements()) {
				String s = e.nextElement();
				
				if (s.indexOf("%1") >= 0) {
					copy.setElementAt(replaceArgs(s, url), idx);
					done = true;
					break;
				}
				
				idx++;
			}
			
			// With no placeholder anywhere the URL becomes the final argument, so [path] turns
			// into [path, url].
			if (!done) {
                copy.addElement(url);
            }
			
			Process p = copy.exec();
			try {
            
            // if the remote command reports an error, start the browser directly
            if(copy.size() > 1 && copy.elementAt(1).equals(REMOTE_FLAG)) {
    			// readLine blocks until the remote call writes a line to its error stream or
    			// closes it; any line counts as failure, and the program named by the first
    			// element is then started with just the URL.
    			BufferedReader breader = new BufferedReader(
    					new InputStreamReader(p.getErrorStream()));
    			String msg = breader.readLine();
    			if(msg != null) {
    			    Argv newArg = new Argv();
    			    newArg.addArg(copy.elementAt(0));
    			    newArg.addArg(url);
    			    ProcessUtil.closeStreams(newArg.exec());
    			}
            }
			} finally {
				// Runs even when reading the error output throws, and that IOException then
				// reaches the catch below.
				ProcessUtil.closeStreams(p);
			}
		} catch (IOException ex) {
			if (!silent) {
				String message = ex.getMessage();
				if (message != null && message.startsWith(IO_EXCEPTION_PREFIX)) {
                    message = message.substring(20);
                }
				AppLogger.showMessage(HelpConstants.get("unable.to.launch.browser")
                        + (message == null ? "" : "\n" + message), 0);
				return false;
			}
            return false;
		}
		return true;
	}

	/**
	 * Launches a web browser and displays a file.
	 */
	public boolean show(File file) {
		// The file is converted to a URL string, so it follows the same path as any other URL.
		return show(FileUtil.toURLString(file));
	}
	
	/**
	 * Launches a web browser and displays the specified URL.
	 * This method relies on the setArgs method to set up
	 * the startup command and arguments.
	 */
	public boolean show(String url) {
		// Any exception here, including a failed reflective call on Mac OS, is logged at debug
		// level and the method returns false.
		try {
    		// On Mac OS the type and argument lists are ignored; the URL, before any escaping, is
    		// passed to MRJFileUtils.openURL found by reflection.
    		if (System.getProperty(OS_NAME_PROPERTY).startsWith(MAC_OS_NAME_PREFIX)) {
    			Class<?> mrjFileUtilClass = Class.forName(MRJ_FILE_UTILS_CLASS);
    		    Method mtd = mrjFileUtilClass.getDeclaredMethod(OPEN_URL_METHOD,
    		    		new Class[] {String.class}); //$NON-NLS-1$
    		    mtd.invoke(mrjFileUtilClass.newInstance(), new Object[] {url}); //$NON-NLS-1$
    		    return true;
    		}

			// Spaces are escaped before the URLUtil conversions, so "/my docs/a.html" reaches the
			// browser as "/my%20docs/a.html".
			url = url.replaceAll(" ", "%20");
			url = URLUtil.toAsciiUrl(url);
			url = URLUtil.fixURL(url);

			// Each named browser passes its own DDE server and command template to show(Argv,
			// ...); BROWSER_AUTOMATIC goes to autoBrowse instead.
			switch (type) {
			case BROWSER_AUTOMATIC:
				return autoBrowse(url);

			case BROWSER_NETSCAPE:
				return show(netscapeArgs, useDDE, DDE_NETSCAPE_APP,
						DDE_OPEN_URL_TOPIC, "%1", url);
			
			case BROWSER_EXPLORER:
				return show(explorerArgs, useDDE, DDE_IEXPLORE_APP,
						DDE_OPEN_URL_TOPIC, "\"%1\",,-1,0,,,,", url);
			case BROWSER_OTHER:
				return show(otherArgs, false, null, null, null, url);
				
			case BROWSER_FIREFOX:
				return show(firefoxArgs, useDDE, DDE_FIREFOX_APP,
						DDE_OPEN_URL_TOPIC, "\"%1\",,0,0,,,,", url);
			case BROWSER_CHROME:
		        return show(chromeArgs, useDDE, DDE_CHROME_APP,
		                DDE_OPEN_URL_TOPIC, "\"%1\",,0,0,,,,", url);
				
		    // Unknown type values leave the switch and end at the final return false.
		    default:
			    /* We have an invalid browser type selected.
			     */
        	    if (!silent) {
        	        AppLogger.showMessage(HelpConstants.get("no.browser.configured"), 0);
                }
			}
		} catch (Exception ex) {
		    Logger.getLogger().debug(ex);
		}
		return false;
	}
	
	public void setSilent(boolean b) {
		silent = b;
	}

	/**
	 * Gets the args for the currently configured browser.
	 */
	public Argv getArgs() {
		// Throws UnreachableCodeException when type is BROWSER_AUTOMATIC, the value setDefaults
		// leaves on Windows.
		return getArgs(type);
	}
	
	/**
	 * Gets the args for the specified browser type.
	 */
	public Argv getArgs(int _type) {
		// Returns the stored field itself, so changes made to it alter this browser's
		// configuration.
		switch (_type) {
		case BROWSER_NETSCAPE:
			return netscapeArgs;
		case BROWSER_EXPLORER:
			return explorerArgs;
		case BROWSER_OTHER:
			return otherArgs;
		case BROWSER_FIREFOX:
			return firefoxArgs;
		case BROWSER_CHROME:
            return chromeArgs;
		}
        throw new UnreachableCodeException();
	}
	
    /**
     * Sets the args for the specified browser type.
     */
	public void setArgs(int _type, Argv argv) {
		// BROWSER_AUTOMATIC and unknown values reach the throw below; the given Argv is stored as
		// passed.
		switch (_type) {
		case BROWSER_NETSCAPE:
			netscapeArgs = argv;
			return;
		case BROWSER_EXPLORER:
			explorerArgs = argv;
			return;
		case BROWSER_OTHER:
			otherArgs = argv;
			return;
		case BROWSER_FIREFOX:
            firefoxArgs = argv;
            return;
		case BROWSER_CHROME:
		    chromeArgs = argv;
		    return;
        }
		throw new UnreachableCodeException();
	}
	
	/**
	 * A NativeCodeException is treated as Internet Explorer not being installed and yields null.
	 */
	public static String getIEPath() {
		String s = null;
		try {
			s = NativeRegistry.getRegistryKey(IE_PATH_KEY);
		} catch (NativeCodeException e) {
			// key not found;
		}
		return s;
	}

	/**
	 * Returns the internet explorer version
	 * @return the internet explorer version or null if no IE found
	 */
	public static String getIEVersion() {
		String s = null;
		try {
			// svcVersion is read first, and Version is read only when StringUtil.hasContent
			// rejects that first result.
			s = NativeRegistry.getRegistryKey(IE_VERSION_KEY, SVC_VERSION_VALUE);
			// if there is no SVC version available, check the regular version value
			if (!StringUtil.hasContent(s)) {
				s = NativeRegistry.getRegistryKey(IE_VERSION_KEY, VERSION_VALUE);
			}
		} catch (NativeCodeException e) {
			// key not found;
		}
		return s;
	}

	public static String getFirefoxPath() {
		String s = null;
		try {
			// The registry is consulted only when os.name contains "Windows"; otherwise, and when
			// the lookup throws, the result is null.
			if (System.getProperty(OS_NAME_PROPERTY).indexOf(WINDOWS_NAME) > -1) {
                s = NativeRegistry.getRegistryKey(FIREFOX_PATH_KEY);
            }
		} catch (NativeCodeException e) {
		    // key not found
		}
		return s;
	}

	/**
	 * It returns the version of Firefox instance by its executable path (if available).
	 * On 32-bit Windows the version is the name of the subkey in the
	 * HKEY_LOCAL_MACHINE\SOFTWARE\Mozilla\Mozilla Firefox tree whose Main subkey
	 * has a PathToExe value pointing to the given executable. Otherwise the
	 * executable is run with -version and its output is parsed.
	 * @param executablePath Path to the executable.
	 * @return String with Firefox version or null if it cannot be determined.
	 */
	public static String getFirefoxVersion(final String executablePath) {
		String s = null;
		
		// A null path skips all work and returns null.
		if (executablePath != null) {
			String executablePathValue;
			// On a Mac a bundle such as "/Applications/Firefox.app" is replaced by the firefox-bin
			// executable inside it.
			if (isMacintosh()) {
				executablePathValue = getMacintoshPath(executablePath,
						FIREFOX_MAC_EXECUTABLE);
			} else {
				executablePathValue = executablePath;
			}
			// preserve version output for diagnosis if version cannot be parsed
			String response = null;
			final boolean isWindows = System.getProperty(OS_NAME_PROPERTY).
					indexOf(WINDOWS_NAME) > -1;
			// Only a JVM reporting os.arch "x86" on Windows uses the registry route; any other
			// architecture runs the executable with -version as other platforms do.
			final boolean is32bit = X86_ARCH.equals(
					System.getProperty(OS_ARCH_PROPERTY));
			try {
			    if (isWindows && is32bit) {
		            // Each subkey name is a candidate version; its Main\PathToExe value is
		            // compared with the requested path after canonicalizing both, ignoring case,
		            // and the first matching subkey name is returned.
		            Object[] subKeys = NativeRegistry.enumerateSubKeys(FIREFOX_VERSION_KEY);
		            if (subKeys != null) {
		                String pathToExeValue = PATH_TO_EXE;
		                for (int i = 0; i < subKeys.length; i++) {
		                    String regKey = FIREFOX_VERSION_KEY + BACKSLASH + subKeys[i] + 
		                        BACKSLASH + MAIN_SUBKEY;
		                    String path = NativeRegistry.getRegistryKey(regKey, pathToExeValue);
		                    if (path != null) {
		                        File execFile = new File(path);
		                        if (StringUtil.equalsIgnoreCase(execFile.getCanonicalPath(), 
		                                new File(executablePathValue).getCanonicalPath())) {
		                            return (String) subKeys[i];
		                        }
		                    }
		                }
		            }
			    } else {
					// non-Windows or 64-bit must obtain version from Firefox executable
		            response = getBrowserVersionOutput(executablePathValue);
		            // The whole output must match; "Mozilla Firefox 52.0.1" gives "52.0.1", and
		            // output lacking that text returns null.
		            Pattern pattern = Pattern.compile(FIREFOX_VERSION_PATTERN, 
		                    Pattern.MULTILINE | Pattern.DOTALL);
		            Matcher matcher = pattern.matcher(response);
		            if (matcher.matches()) {
		                return matcher.group(1);
		            }
			    }
			} catch (NativeCodeException nce) {
				// key not found
				Logger.getLogger().warnTrace(nce);
			} catch (IOException ioe) {
			    // can't get firefox version
			    Logger.getLogger().warnTrace(ioe);
			} finally {
				// The raw output is logged at debug level only when os.name lacks "Windows",
				// whether or not matching succeeded.
				if (!isWindows) {
					Logger.getLogger().debug("Firefox version response: " + response);
				}
			}
		}
		return s;
	}

	public static String getBrowserVersionOutput(final String executablePath)
			throws IOException {
		Process process = null;
		InputStream is = null;
		try {
			// Error output is merged into standard output, so a version printed to stderr is
			// captured too.
			final ProcessBuilder pb = new ProcessBuilder(executablePath,
					VERSION_FLAG);
			pb.redirectErrorStream(true);
			process = pb.start();
			is = process.getInputStream();
			final StringBuilder sb = new StringBuilder();
			int c;
			// Reads until end of stream, so this waits for the process to close its output; each
			// byte becomes one char with no charset decoding.
			while ((c = is.read()) != -1) {
				sb.append((char) c);
			}
			return sb.toString();
		} finally {
			// A close failure is only logged, so the process streams are still closed and the
			// result or earlier exception is kept.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					Logger.getLogger().warnTrace(ioe);
				}
			}
			ProcessUtil.closeStreams(process);
		}
	}

	public static String getChromePath() {
	    String s = null;
	    try {
	        if (System.getProperty(OS_NAME_PROPERTY).indexOf(WINDOWS_NAME) > -1) {
                s = NativeRegistry.getRegistryKey(CHROME_PATH_KEY);
            }
	    } catch (NativeCodeException e) {
	        // Chrome not found
	    }
	    return s;
	}
	
	/**
	 * Returns whether we are running on a Macintosh. 
	 * @return true if the operating system name contains "mac" (ignoring case)
	 */
	public static boolean isMacintosh() {
		final String osName = System.getProperty(OS_NAME_PROPERTY);
		// Matches "mac" anywhere, ignoring case, so "Mac OS X" passes; show(String) uses the
		// stricter "Mac OS" prefix instead.
		if (osName.toLowerCase().indexOf(MAC_NAME) >= 0) {
			return true;
		}
		
		return false;
	}

	/**
	 * Returns the path to the executable of the specified browser.
	 *
	 * @param path the configured browser path.
	 * @param executableName the name of executable under mac os
	 * @return String with browser executable path
	 */
	public static String getMacintoshPath(final String path,
			final String executableName) {
		String macPath = path;
		// Example: "/Applications/Firefox.app" with "firefox-bin" becomes
		// "/Applications/Firefox.app/Contents/MacOS/firefox-bin"; a path not ending in .app is
		// returned unchanged.
		if (isAppFolder(path)) {
			String executablePath =
				MAC_EXECUTABLE_DIR + executableName;
	        File firefoxBin = new File(path, executablePath);
	       macPath =  firefoxBin.getAbsolutePath();
		}
		return macPath;
	}
	
	/**
	 * Returns true if path points to browser bundle (folder ending with ".app").
	 *
	 * @param path the path to check
	 * @return true if path points to browser bundle
	 */
	private static boolean isAppFolder(final String path) {
		final String lowerCasePath = path.toLowerCase();
		// The separator variant lets "Firefox.app/" match as well, and toLowerCase makes ".APP"
		// match too.
		if (lowerCasePath.endsWith(APP_SUFFIX)
				|| lowerCasePath.endsWith(APP_SUFFIX + File.separator)) {
			return true;
		}
		return false;
	}

    public static String getNetscapePath() {
        String s = null;
        
        // try new versions of netscape first, starting with the highest version
        for (int version = 20; version > 1; version--) {
            try {
                s = NativeRegistry.getRegistryKey(NETSCAPE_PATH_KEY_PREFIX + version + EXE_SUFFIX);
                if (s != null) {
                    return s;
                }
            } catch (NativeCodeException e) {
                // netscape not found
            }
        }
        
        try {
            s = NativeRegistry.getRegistryKey(NETSCAPE_PATH_KEY);
        } catch (NativeCodeException e) {
            // netscape not found
        }
        return s;
    }
	
	protected void setDefaults() {
		// 0 is BROWSER_AUTOMATIC, so Windows instances start out using autoBrowse.
		type = 0;
		String osName = System.getProperty(OS_NAME_PROPERTY);

		// Each browser found in the registry gets [path, "%1"], so show(Argv, ...) fills the URL
		// into the second element; a browser not found keeps its list as created.
		if (osName.startsWith(WINDOWS_OS_PREFIX)) {
			String s = null;

			// internet explorer configuration
			s = getIEPath();
			if (s != null) {
				explorerArgs.addArg(s);
				explorerArgs.addArg("%1");
			}

			// netscape configuration
			s = getNetscapePath();
			if (s != null) {
				netscapeArgs.addArg(s);
				netscapeArgs.addArg("%1");
			}

            // firefox configuration
            s = getFirefoxPath();
            if (s != null) {
                firefoxArgs.addArg(s);
                firefoxArgs.addArg("%1");
            }
            
            // chrome configuration
            s = getChromePath();
            if (s != null) {
                chromeArgs.addArg(s);
                chromeArgs.addArg("%1");
            }
		} else {
			// for non Windows platforms we default to firefox remote
			type = BROWSER_FIREFOX;
			useDDE = false;
			netscapeArgs.parseArgs(NETSCAPE_REMOTE_ARGS);
			firefoxArgs.parseArgs(FIREFOX_REMOTE_ARGS);
			chromeArgs.parseArgs(CHROME_REMOTE_ARGS);
		}
	}

    /**
     * Format number found by readFrom, kept so readExternal knows which layout follows.
     */
    private byte serializedVersion;
    
	/**
	 * Writes a second version byte after the one writeOn writes, then the fields in the order
	 * readExternal expects: chrome, firefox, type, explorer, netscape, other, useDDE.
	 */
	protected void writeExternal(SerializationOutput out) throws IOException {
	    out.writeByteVersion(version);
        chromeArgs.writeOn(out);
	    firefoxArgs.writeOn(out);
		out.writeInt(type, "type");
		explorerArgs.writeOn(out);
		netscapeArgs.writeOn(out);
		otherArgs.writeOn(out);
		out.writeBoolean(useDDE, "useDDE", true);
	}
	
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // For the current format the second version byte is consumed from the stream; for older
        // formats no extra byte is read and the header's number is used.
        byte version = -1;
        if (serializedVersion == WebBrowser.version) {
            version = in.readByteVersion();
        } else {
            version = serializedVersion;
        }
	    
	    // Cases fall through: version 3 reads chromeArgs then firefoxArgs, version 2 only
	    // firefoxArgs, version 1 neither, matching writeExternal's order.
	    switch (version) {
	        case 3:
	            chromeArgs = Argv.readFrom(in);
	        case 2:
	            firefoxArgs = Argv.readFrom(in);
	        case 1:
	            break;
	        // Any other number, including an unexpected second version byte, aborts with an
	        // IOException.
	        default:
	            throw new IOException(HelpConstants.get("unsupported.webbrowser.version"));
	    }
	         
		// Under versions 1 and 2 chromeArgs, and under version 1 firefoxArgs, keep the values set
		// when the instance was constructed.
		type = in.readInt("type");
		explorerArgs = Argv.readFrom(in);
		netscapeArgs = Argv.readFrom(in);
		otherArgs = Argv.readFrom(in);
		useDDE = in.readBoolean("useDDE", true);
	}
	
	/**
	 * Header order is startClass, version byte, class name, then the fields; readFrom consumes
	 * them in the same order.
	 */
	public final void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
	    out.writeByteVersion(version);
        out.writeClassName();
	    writeExternal(out);
	    out.endClass();
	}
	
	public static WebBrowser readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		WebBrowser browser = null;
		in.startClass();
	    byte ver = in.readByteVersion();

	    // Only the current format carries a class name, instantiated by reflection so a subclass
	    // comes back as itself; older streams always produce a plain WebBrowser.
	    if (ver >= 1 && ver <= version) {
	        if (ver == version) {
	            String className = in.readClassName();
	            try {
                    browser  = (WebBrowser) Class.forName(className).newInstance();
                } catch (InstantiationException e) {
                    throw new IOException(e);
                } catch (IllegalAccessException e) {
                    throw new IOException(e);
                }
	        } else {
	            browser = new WebBrowser();
	        }
	        // Must be set before readExternal, which uses it to decide whether another version
	        // byte follows.
	        browser.serializedVersion = ver;
	        browser.readExternal(in);
	        in.endClass();

	        return browser;
	        }
	    
	    // Versions below 1 or above the current one end here.
	    throw new UnsupportedVersion(ver);
    }
	
	/**
	 * Only the named browser types consult this flag; autoBrowse tries DDE whatever its value.
	 */
	public void setUseDDE(boolean b) {
		useDDE = b;
	}

	public boolean getUseDDE() {
		return useDDE;
	}

}
