/*
 * Runs helper executables under the install root to install, remove or check a certificate. Each
 * public method goes through runInstaller, which first tries to register capicom.dll, then starts
 * the helper through cmd.exe with the certificate file name and the lib directory as working
 * directory, and reads the first line of stdout and stderr. Logging calls swallow
 * NoClassDefFoundError.
 */
package webtool.browsercontroller.ie;

import com.ellelia.nativecode.NativeDLL;
import com.ellelia.util.ParaSystem;
import com.ellelia.util.ProcessUtil;
import com.ellelia.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import webtool.browsercontroller.BrowserNativeLibraryUtil;

/**
 * Installs, uninstalls and checks the certificate through helper executables.
 */
public class ParasoftCertificateInstaller {

    private static final String NL_INSTALL_ARG = "-install"; //$NON-NLS-1$

    private static final String NL_UNINSTALL_ARG = "-uninstall"; //$NON-NLS-1$

    private static final String NL_IS_INSTALLED_OUTPUT = "certificate is installed"; //$NON-NLS-1$

    private static final String NL_NOT_INSTALLED_OUTPUT = "certificate is not installed"; //$NON-NLS-1$

    private static final String NL_CERT_FILENAME = "parasoft.cer"; //$NON-NLS-1$

    private static final String NL_CERT_DIRECTORY = "lib"; //$NON-NLS-1$

    private static final String NL_CERT_CHECKER_PATH = "lib\\x86\\certchecker.exe"; //$NON-NLS-1$

    private static final String NL_CERT_INSTALLER_PATH = "lib\\x86\\certinstaller.exe"; //$NON-NLS-1$

    private static final String NL_LIB = "lib"; //$NON-NLS-1$

    private static final String NL_CAPICOM_DLL = "capicom.dll"; //$NON-NLS-1$

    private static final String NL_IE = "ie"; //$NON-NLS-1$

    private static final String NL_CERT_INSTALLER_ENV_VAR_NAME = "CERT_INSTALLER"; //$NON-NLS-1$

    private ParasoftCertificateInstaller() {
    }

    public static void installCertificate() {
        runInstaller(NL_CERT_INSTALLER_PATH, NL_INSTALL_ARG);
    }

    public static void uninstallCertificate() {
        runInstaller(NL_CERT_INSTALLER_PATH, NL_UNINSTALL_ARG);
    }

    /**
     * @return true if the certificate is installed
     */
    public static boolean isCertificateInstalled() {
        // The checker runs with no action argument, so only the file name follows the executable.
        return runInstaller(NL_CERT_CHECKER_PATH, null);
    }

    private static boolean runInstaller(String executableRootRelativePath, String actionArg) {
        // Only the exact not-installed output sets this false, so install, uninstall and any
        // failure report true.
        boolean isInstalled = true;
        Process process = null;
        registerCapicomDLL();
        try {
            File installRoot = new File(ParaSystem.getInstallRoot());
            File executableFile = new File(installRoot, executableRootRelativePath);
            String executablePath = executableFile.getCanonicalPath();
            File certDir = new File(installRoot, NL_CERT_DIRECTORY);

            ProcessBuilder pb = new ProcessBuilder();
            pb.command().add("cmd.exe"); //$NON-NLS-1$
            pb.command().add("/c"); //$NON-NLS-1$
            // The executable path reaches the command through the CERT_INSTALLER environment
            // variable set below, which cmd.exe expands inside quotes.
            pb.command().add("\"\"%" + NL_CERT_INSTALLER_ENV_VAR_NAME + "%\"\""); //$NON-NLS-1$//$NON-NLS-2$
            if (StringUtil.hasContent(actionArg)) {
                pb.command().add(actionArg);
            }
            pb.command().add(NL_CERT_FILENAME);

            pb.environment().put(NL_CERT_INSTALLER_ENV_VAR_NAME, executablePath);
            // The bare certificate file name is resolved against this working directory.
            pb.directory(certDir);

            process = pb.start();
            int exitValue = process.waitFor();
            String output = readFirstLine(process.getInputStream());
            String errorOutput = readFirstLine(process.getErrorStream());
            if (exitValue != 0) {
                warn(String.format("Unexpected exit value from %s: %d", executablePath, exitValue)); //$NON-NLS-1$
            }
            debug(String.format("%s | %s | %s=%s", output, StringUtil.join(" ", pb.command()), NL_CERT_INSTALLER_ENV_VAR_NAME, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                pb.environment().get(NL_CERT_INSTALLER_ENV_VAR_NAME)));
            // Example: "certificate is not installed" gives false; "certificate is installed"
            // gives true silently; null or any other line gives true with a warning.
            if (NL_NOT_INSTALLED_OUTPUT.equals(output)) {
                isInstalled = false;
            } else if (!NL_IS_INSTALLED_OUTPUT.equals(output)) {
                warn(String.format("Unexpected output from %s: %s", executablePath, output)); //$NON-NLS-1$
            }
            if (StringUtil.hasContent(errorOutput)) {
                warn(String.format("Unexpected stderr output from %s: %s", executablePath, errorOutput)); //$NON-NLS-1$
            }
        } catch (IOException e) {
            warn(e);
        } catch (InterruptedException e) {
            debug(e);
        } catch (Exception e) {
            warn(e);
        } finally {
            if (process != null) {
                ProcessUtil.closeStreams(process);
            }
        }

        return isInstalled;
    }

    private static void registerCapicomDLL() {
        boolean success = true;
        // The install root string is joined directly to lib\capicom.dll, so it must end with a
        // separator; forward slashes are then turned into backslashes.
        String capicomDll = ParaSystem.getInstallRoot() + NL_LIB + "\\" + NL_CAPICOM_DLL; //$NON-NLS-1$
        capicomDll = capicomDll.replace('/', '\\');
        try {
            // The common libraries and the ie native library are loaded before registering; a
            // missing native library is caught as UnsatisfiedLinkError and counted as failure, and
            // a failed registration does not stop runInstaller.
            BrowserNativeLibraryUtil.loadCommonLibraries();
            NativeDLL.load(NL_IE);
            success = IEBrowserController.registerDll(capicomDll);
        } catch (UnsatisfiedLinkError e) {
            warn(e);
            success = false;
        }

        if (success) {
            debug("Registering capicom.dll succeeded"); //$NON-NLS-1$
        } else {
            warn("Registering capicom.dll failed"); //$NON-NLS-1$
        }
    }

    /**
     * Returns null when the stream is empty; closing the reader also closes the given stream.
     */
    private static String readFirstLine(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String output = reader.readLine();
        reader.close();
        return output;
    }

    /**
     * A NoClassDefFoundError from the logger is ignored, so a missing logging class never stops
     * the installer; warn uses the same guard.
     */
    private static void debug(Object obj) {
        try {
            Logger.getLogger().debug(obj);
        } catch (NoClassDefFoundError e) {
        }
    }

    private static void warn(Object obj) {
        try {
            Logger.getLogger().warn(obj);
        } catch (NoClassDefFoundError e) {
        }
    }
}
