package webtool.app;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Utility methods which are used to handle system properties.
 */
public class SystemPropertiesUtil {
    /**
     * Checks whether given jar file is an extensibility api jar
     * 
     * @param cpFile
     *            The classpath entry file.
     * @return true is the jar file is an extensibility api jar
     */
    public static boolean isExtensibilityApiJar(File cpFile) {
        if (cpFile != null && cpFile.isFile()) {
            JarFile jarFile = null;
            JarEntry contextEntry = null;
            JarEntry soapUtilEntry = null;
            try {
                jarFile = new JarFile(cpFile, false, JarFile.OPEN_READ);
                contextEntry = jarFile.getJarEntry("com/ellelia/api/Context.class"); //$NON-NLS-1$
                soapUtilEntry = jarFile.getJarEntry("soaptest_api_SOAPUtil.class".replaceAll("_", "/")); //$NON-NLS-1$
            } catch (IOException e) {
                Logger.getLogger().warn(e);
            } finally {
                if (jarFile != null) {
                    try {
                        jarFile.close();
                    } catch (IOException e) {
                        Logger.getLogger().warn(e);
                    }
                }
            }
            if (contextEntry == null && soapUtilEntry == null) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the given jar is a Parasoft related (Wizard, Virtualize,
     * Web Tool, etc.) jar.
     * 
     * @param cpFile
     *            The classpath entry file.
     * 
     * @return true if the jar file is a Parasoft jar.
     */
    public static boolean isParasoftJar(File cpFile) {
        if (cpFile != null && cpFile.isFile()) {
            JarFile jarFile = null;
            try {
                jarFile = new JarFile(cpFile, false, JarFile.OPEN_READ);
                Enumeration<JarEntry> e = jarFile.entries();
                while (e.hasMoreElements()) {
                    final JarEntry jarEntry = e.nextElement();
                    if (jarEntry != null) {
                        final String jarEntryName = jarEntry.getName();
                        if (jarEntryName != null
                                && (jarEntryName.startsWith("com/ellelia/") || jarEntryName.startsWith("webtool/") || jarEntryName.startsWith("wizard/")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                && ! jarEntry.isDirectory()
                                && ! jarEntryName.startsWith("com/ellelia/virtualize/listener/") //$NON-NLS-1$
                                && ! jarEntryName.matches("com/ellelia/.*example.*") //$NON-NLS-1$
                                && ! jarEntryName.startsWith("com/ellelia/soavirt/")) { //$NON-NLS-1$
                            return true;
                        }
                    }
                }
            }
            catch (IOException e) {
                Logger.getLogger().warn(e);
            }
            finally {
                if (jarFile != null) {
                    try {
                        jarFile.close();
                    }
                    catch (IOException e) {
                        Logger.getLogger().warn(e);
                    }
                }
            }
        }
        return false;
    }
}
