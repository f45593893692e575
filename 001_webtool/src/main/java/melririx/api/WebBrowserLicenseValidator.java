package melririx.api;

import com.ellelia.password.LicenseFileReader;
import com.ellelia.password.LicenseFileUtil;
import com.ellelia.password.Password;
import com.ellelia.password.WebLicense;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Validates WebBrowser license.
 */
public class WebBrowserLicenseValidator {
	/**
	 * Key in the license file whose value, when present, is used as a local password, and any
	 * server settings in the file are then ignored.
	 */
	private static final String NL_LICENSE_PASSWORD = "soatest.license.local.password";
	private static final String NL_LICENSE = "license";
	private static final String NL_SOATEST = "SOAtest";
	private static final String NL_PARASOFT_DIR = ".parasoft";
	private static final String NL_LICENSE_DIR = "license";
	
	private static final String SERVER_HOST_NAME_KEY_PREFIX= "license.network.host"; //$NON-NLS-1$
	private static final String SERVER_PORT_NUMBER_KEY_PREFIX= "license.network.port"; //$NON-NLS-1$
	  
    /**
     * Read once at class load. These numbers pick the per-version license directory and are given
     * to every Password built here except in the two-version isLicenseValid overload.
     */
    private static final int MAJOR_VER = WebLicense.getInstance().getLicensedToolInfo().getMajorVersion();
    private static final int MINOR_VER = WebLicense.getInstance().getLicensedToolInfo().getMinorVersion();

 /**
  * Obtain File pointing to license file.
  * 
  * @param installRoot - installation root (e.g. c:\\pc\\MelriRix_5.7)
  * 
  * @return file pointing to license file.
  * 
  */
    private static File getLicenseFile(String installRoot) {
        File license = new File(installRoot, NL_LICENSE);

        // An empty file counts as missing, so the per-user file is tried instead.
        if (!license.exists() || license.length() == 0) {
            File homeDir = SystemUtil.getUserHome();
            // With version 9.10 this gives <home>/.parasoft/SOAtest/9.10/license/license. The
            // fallback is returned even when it does not exist, so callers check existence
            // themselves.
            String sSuffix = File.separator + NL_PARASOFT_DIR + File.separator + NL_SOATEST
                    + File.separator + MAJOR_VER + '.' + MINOR_VER + File.separator + NL_LICENSE_DIR + File.separator
                    + NL_LICENSE;

            license = new File(homeDir, sSuffix);
        }
        
        return license;
    }
 
  /**
   * Validates if the license specified by the server and port is a valid WebBrowser License
   * 
   * @param licenseServeHost - the name of the server
   * @param licenseServerPort - the port of the license server
   * @param licenseServerTimeout - the timeout of the license server
   * 
   * @return true if the license provided by the server
   * is <b>WebBrowser object valid license </b>. Otherwise returns false.
   * 
   */ 
  public static boolean isServerLicenseValid(String licenseServeHost, int licenseServerPort, int licenseServerTimeout) {
      // Server mode: no license file is read. Host, port and timeout go straight to the Password.
      Password password = new Password("SOAtest", "SOAtest", MAJOR_VER, MINOR_VER, true, licenseServeHost, licenseServerPort, licenseServerTimeout);
      return isPasswordValid(password);
  }

    /**
     * Validates if the license associated with installRoot is a <b>Valid WebBrowser object
     * license </b>.
     * 
     * @param installRoot - installation root (e.g. c:\\pc\\MelriRix_5.7)
     * 
     * @return true if the license associated with installRoot
     * is <b>WebBrowser object valid license </b>. Otherwise returns false.
     * 
     * @exception IOException can be thrown when the license file cannot be read.
     */
    protected static boolean isLicenseValid(String installRoot, int major, int minor) throws IOException {
        // Order of lookup: the local password, then the server settings from the file, then the
        // older license files in installRoot.
        File license = getLicenseFile(installRoot);
        Password password = new Password("SOAtest", "SOAtest", major, minor);

        // With no usable file, nothing is loaded and the Password is validated with only its
        // constructor settings.
        if (license.exists() && license.length() > 0) {
            Properties props = new Properties();
            FileInputStream fin = new FileInputStream(license);

            try {
                props.load(fin);
            } finally {
                // Closed in finally so a failing load does not leave the stream open.
                fin.close();
            }
            
   		    String pass = props.getProperty( NL_LICENSE_PASSWORD );
   		    if(pass != null) {
		    	password.setPassword( pass );
		    	password.setExpiration(  "12345" );
   		    }else {
                String host = props.getProperty( SERVER_HOST_NAME_KEY_PREFIX );
                String port = props.getProperty( SERVER_PORT_NUMBER_KEY_PREFIX );
                // Server settings apply only when both host and port are present.
                if (host != null && port != null) {
                  try {
                    password.setUseLicenseServer(true);
                    password.setLicenseServerName(host);
                    // The port is parsed after the server flag and host are already set. A
                    // non-numeric port is only logged, so validation still runs with the server
                    // flag on and no port from the file.
                    int portVal = Integer.parseInt(port);
                    password.setLicenseServerPort(portVal);
                  }
                  catch (NumberFormatException nfe) {
                    AppLogger.logException(nfe);
                  }
                }
   		    }
   		}
       
        boolean isValid = isPasswordValid(password);
        if (!isValid) {
            // Fallback for older license file formats, tried only after the current check fails.
            isValid = isOldLicenseValid(installRoot);
        }
        
        return isValid;
    }

    
  /**
   * Validates if the license associated with installRoot is a <b>Valid WebBrowser object
   * license </b>.
   * 
   * @param installRoot - installation root (e.g. c:\\pc\\MelriRix_5.7)
   * 
   * @return true if the license associated with installRoot
   * is <b>WebBrowser object valid license </b>. Otherwise returns false.
   * 
   * @exception IOException can be thrown when the license file cannot be read.
   */
    public static boolean isLicenseValid(String installRoot) throws IOException {
        // Uses the version numbers from the licensed tool info.
        return isLicenseValid(installRoot, MAJOR_VER, MINOR_VER);
    }
    
    
  private static boolean isPasswordValid(Password password) {
      return password.isValid();
  }
  
    /**
     * Stops at the first candidate that validates. Files the reader rejects are skipped, and an
     * empty candidate list gives false. Always uses MAJOR_VER and MINOR_VER, whatever versions the
     * caller passed to isLicenseValid.
     */
    private static boolean isOldLicenseValid(String installRoot) throws IOException {
        boolean isValid = false;
        
        List possibleLicenseFiles = LicenseFileUtil.getPossibleLicenseFileFromDir(installRoot);
        Iterator it = possibleLicenseFiles.iterator();
        while (!isValid && it.hasNext()) {
            File newFile = (File) it.next();
            LicenseFileReader reader = new LicenseFileReader(newFile);
            if (reader.isOK()) {
                Password password = new Password("SOAtest", "SOAtest", MAJOR_VER, MINOR_VER);
                password.setPassword(trim(reader.getPassword()));
                password.setExpiration(trim(reader.getExpiration()));
                isValid = isPasswordValid(password);
            }
        }
        
        return isValid;
    }
    
    /**
     * Null passes through unchanged.
     */
    private static String trim(String toTrim) {
        if (toTrim != null) {
            toTrim = toTrim.trim();
        }
        
        return toTrim;
    }
}
