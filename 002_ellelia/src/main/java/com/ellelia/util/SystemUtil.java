package com.ellelia.util;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.swing.UIManager;

public class SystemUtil
{

    public static final String NL_OS_NAME = "os.name";
    public static final String NL_METAL_LF = "javax.swing.plaf.metal.MetalLookAndFeel";
    public static final String NL_LINUX = "Linux";
	public static final String NL_JAVA_VERSION = "java.version";
	public static final String NL_FILE_ENCODING = "file.encoding";

    public static final String NL_USER_HOME = "user.home";
	public static final String NL_HOME = "HOME";
	public static final String NL_HOMEDRIVE = "HOMEDRIVE";
	public static final String NL_HOMEPATH = "HOMEPATH";

	/**
	 * Make sure the current java version is the same as or newer than the specified version.   For example,
	 * when major = 1 and minor = 5 this method will have the following results:<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;1.4.2_12 = false<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;1.5.0_02 = true
	 * &nbsp;&nbsp;&nbsp;&nbsp;1.5.1_02 = true
	 * &nbsp;&nbsp;&nbsp;&nbsp;2.0.0    = true
	 */
	public static boolean versionExceeds(int major, int minor) {
		// Gives false when the property is missing or has no dot. The minor part is checked only
		// when the major parts are equal.
		String ver = System.getProperty(NL_JAVA_VERSION);
		if (ver == null) {
			return false;
		}

		int x = ver.indexOf('.');
		if (x < 0) {
			return false;
		}

		int Maj = IntegerUtil.parseInt(ver);
		int Min = IntegerUtil.parseInt(ver.substring(x + 1));

		if (Maj > major) {
			return true;
		}
		if (Maj == major && Min >= minor) {
			return true;
		}
		return false;
	}

	public static boolean isLinuxMetalLookAndFeel() {
		// Both checks are exact string matches: os.name must be "Linux", and the current
		// look-and-feel class must be Metal itself.
		if (System.getProperty(NL_OS_NAME).equals(NL_LINUX) &&
			UIManager.getLookAndFeel().getClass().getName().equals(NL_METAL_LF)) {
			return true;
		} else {
			return false;
		}
	}

	public static String getSystemDefaultEncoding() {
		return System.getProperty(NL_FILE_ENCODING);
	}

    /**
     * Returns the user's home directory.  This often will not exist!
     * It is used as a guess when saving files and a user has not yet
     * specified a default directory.
     * If it is found to not exists, this method will return null.
     * @return The home directory if found, otherwise null.
     */
    public static File getUserHome() {
        // Tried in order: the user.home property, then the HOME variable, then HOMEDRIVE joined to
        // HOMEPATH. Each candidate must be an existing directory.
        String sHome = System.getProperty(NL_USER_HOME);
        if (!isValidDirectory(sHome)) {
        	Map environment = getenv(true);
        	sHome = (String)environment.get(NL_HOME);
        	if (!isValidDirectory(sHome)) {
        		// try HOMEDRIVE + HOMEPATH
        		String sHomeDrive = (String)environment.get(NL_HOMEDRIVE);
        		String sHomePath = (String)environment.get(NL_HOMEPATH);
        		// String.valueOf turns a missing drive into the text "null". The null checks below
        		// stop such a joined path from being used. For example, "C:" and "/home" give
        		// "C:/home".
        		sHome = new StringBuilder(String.valueOf(sHomeDrive)).append(sHomePath).toString();
				if (sHomeDrive != null &&
    					sHomePath != null &&
    					isValidDirectory(sHome)) {
    			} else {
    				// really give up
    				sHome = null;
    			}
        	}
        }

        if (sHome != null) {
            return new File(sHome);
        }

        return null;
    }

    /**
     * A null path counts as not valid.
     */
    private static boolean isValidDirectory(String dir) {
		boolean isValid = false;

		if (dir != null) {
			File homeDir = new File(dir);
			isValid = homeDir.exists() && homeDir.isDirectory();
		}

		return isValid;
	}

	/**
     * Returns the environment variables as a map.
     * @param convertSlash Convert backslashes to forward slashes.
     */
    public static Map getenv(boolean convertSlash) {
    	Properties props = new Properties();
    	PropertiesInputStream pin = null;
    	Process process = null;

    	final String NL_ENV = "env";

    	try {
    		// Runs the "env" command and reads its output as properties. If the command cannot
    		// run, the error is logged and an empty map is returned.
    		process = Runtime.getRuntime().exec(NL_ENV);
    		pin = new PropertiesInputStream(process.getInputStream(), convertSlash);
    		props.load(pin);
    	} catch (IOException e) {
    		// this isn't bad, just means it's not found
    		AppLogger.logException(e);
    	} finally {
    		// The process streams and the wrapping stream are closed whether or not loading
    		// succeeded.
    		ProcessUtil.closeStreams(process);
    		if (pin != null) {
    			try {
    				pin.close();
    			} catch (IOException e) {
    				AppLogger.logException(e);
    			}
    		}
    	}

    	return props;
    }

}
