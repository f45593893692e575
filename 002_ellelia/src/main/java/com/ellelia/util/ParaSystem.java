package com.ellelia.util;

import java.io.File;

/**
 * A class that provides access to <tt>System</tt> class properties.
 * @see System
 */
public class ParaSystem {
    private static final String NL_INSTALL_ROOT = "install.root";

    private static String installRoot;

    /**
     * Gets a text property value.
     * <p>
     * Please note that it converts all '|' characters to spaces.
     * @param property property name.
     * @param def default value.
     * @return property value, or <tt>def</tt> if property
     * absent.
     * @see System#getProperty
     */
    public static String getProperty(String property, String def) {
        String s = System.getProperty(property);
        if (s == null) {
            return def;
        }
        // Example: "a|b c" becomes "a b c". A missing property returns def unchanged.
        if (s.indexOf('|') >= 0) {
            StringBuilder sb = new StringBuilder(s);
            for (int i = 0; i < sb.length(); i++) {
                if (sb.charAt(i) == '|') {
                    sb.setCharAt(i, ' ');
                }
            }
            return sb.toString();
        }
        else {
            return s;
        }
    }

    public static String getProperty(String property) {
        return getProperty(property, null);
    }

    /**
     * Retrieves Parasoft application root directory.
     * <p>
     * This property retrieved from system variable "install.root",
     * defaulting to "." (current directory).
     * @return application root directory. Always terminated with a
     * slash.
     */
    public static String getInstallRoot() {
        // Computed once and cached, so later changes to install.root are not seen.
        if (installRoot == null) {
            installRoot = getProperty(NL_INSTALL_ROOT, ".");
            // Slashes are normalized to the platform separator: "/opt/app" on Windows becomes
            // "\opt\app\".
            if (File.separatorChar == '\\') {
                installRoot = installRoot.replace('/', '\\');
            }
            else {
                installRoot = installRoot.replace('\\', '/');
            }
            // An empty property stays "" and gets no separator appended.
            if (installRoot.length() > 0 &&
            		installRoot.charAt(installRoot.length() - 1) != File.separatorChar) {
                installRoot += File.separator;
            }
        }
        return installRoot;
    }
}
