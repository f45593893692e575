/*
 * Detects whether the running JVM's JCE policy grants all cryptographic permissions by opening
 * local_policy.jar under java.home's lib/security directory and scanning its default_local.policy
 * entry line by line for the CryptoAllPermission grant. The answer is kept in two static flags
 * shared by every call. They are set when the grant is found or when opening or reading fails. A
 * missing jar or an absent grant returns false without setting them, so those cases are checked
 * again on the next call.
 */
package webtool.security;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * JCE tools detect if Unlimited Strength Jurisdiction Policy is installed.
 */
public class JCEUtil {
    /*
     * The entry in the local_policy.jar file when Unlimited Strength is installed.
     */
    private static final String NL_UNLIMITED_POLICY = "permission javax.crypto.CryptoAllPermission";
    private static final String NL_JCE_POLICY_FILE = "default_local.policy";
    private static final String NL_JCE_POLICY_JAR = "local_policy.jar";
    private static final String NL_JCE_LOCATION = "/lib/security/";
    private static final String NL_JAVA_HOME = "java.home";
  
    /**
     * If cached is set to true, the value for unlimited JCE installation has already been checked.
     */
    private static boolean cached = false;
    /**
     * Holds the result only once cached is true; before that its false value means nothing.
     */
    private static boolean jceUnlimitedInstalled = false;
  
    /**
     * Return the path to the directory containing JCE files
     * @return String path to directory
     * */
    public static String getJCEDirectory()
    {
        // Plain string concatenation, e.g. java.home "/opt/jre" gives "/opt/jre/lib/security/", to
        // which the jar name is appended.
        return System.getProperty(NL_JAVA_HOME) + NL_JCE_LOCATION;
    }
  
    /**
     * Check if unlimited JCE is in the set of allowable policies.
     * @return true if Unlimited Strength Jurisdiction Policy is installed.
     */
    public static boolean isUnlimitedStrengthInstalled()
    {
        Logger.getLogger().debug("cached: " + cached);
        // Fast path: after a cached result no file is opened again.
        if (cached) {
            Logger.getLogger().debug("returning cached value: " + jceUnlimitedInstalled);
            return jceUnlimitedInstalled;
        }
        JarFile jar = null;
        String localPolicy = getJCEDirectory() + NL_JCE_POLICY_JAR;
        File file = new File(localPolicy);
        Logger.getLogger().debug(file);
        if (file.exists())
        {
            Logger.getLogger().debug("jar file found");
            try {
                // An unreadable jar is cached as false, so later calls skip the file.
                jar = new JarFile(file);
            } catch (IOException ex) {
                Logger.getLogger().error(file, ex);
                jceUnlimitedInstalled = false;
                cached = true;
                return jceUnlimitedInstalled;
            }
        }
        else
        {
            return false;
        }
        // Only the default_local.policy entry is searched; other policy entries in the jar are
        // ignored.
        ZipEntry entry = jar.getEntry(NL_JCE_POLICY_FILE);
        Logger.getLogger().debug(entry);
  
        InputStream in = null;
        BufferedReader br = null;
        try {
            in = jar.getInputStream(entry);
            br = new BufferedReader(new InputStreamReader(in));
            String s = br.readLine();
            while (s != null) {
                // Substring match, so a line such as "permission
                // javax.crypto.CryptoAllPermission;" counts, with any surrounding text.
                if (s.indexOf(NL_UNLIMITED_POLICY) > -1) {
                    jceUnlimitedInstalled = true;
                    cached = true;
                    return jceUnlimitedInstalled;
                }
                s = br.readLine();
            }
            Logger.getLogger().debug(NL_UNLIMITED_POLICY + " not found in the jar entry");
            // Not cached: a jar that opens but lacks the grant is read again on every call.
            return false;
        } catch (IOException ex) {
            Logger.getLogger().error(
                    "Failed to read the input stream on " + entry + " from " + jar, ex);
            jceUnlimitedInstalled = false;
            cached = true;
            return jceUnlimitedInstalled;
        } finally {
            // The finally block runs on every return from the try, including the found case,
            // closing the reader, then the stream, then the jar; a failed close is only logged.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    Logger.getLogger().error(
                            "Exception thrown while closing jar file entry input stream", ex);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    Logger.getLogger().error(
                            "Exception thrown while closing jar file entry input stream", ex);
                }
            }
            if (jar != null) {
                try {
                    jar.close();
                } catch (IOException ex) {
                    Logger.getLogger().error(
                            "Exception thrown while closing jar file entry", ex);
                }
            }
        }
    }
}
