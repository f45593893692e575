/*
 * Loads a native library by building candidate file paths from the os.name, os.arch and os.version
 * properties and probing each one under the install root and then under the
 * com.ellelia.nativecode.libpath property path. An instance is loaded lazily: isLoaded runs
 * initialize once for the stored name and records the outcome in ok. The static load method uses a
 * wider set of filename patterns and reports success without touching any instance. Both routes
 * try subdirectories from the most specific (name, arch and version joined) down to none and stop
 * at the first file that loads. Paths that do not exist are collected in a shared list.
 */
package com.ellelia.nativecode;

import com.ellelia.util.AppLogger;
import com.ellelia.util.ParaSystem;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeDLL {
    private String name;

    /**
     * init stays true until initialize runs, and ok becomes true only when some load call
     * succeeds.
     */
    private boolean init = true;
    private boolean ok = false;

    /**
     * Shared by every instance and by the static load method. Only paths whose file is missing are
     * added; a file that exists but fails to load is not. Only load clears the list, so entries
     * added by instance loading pile up until the next load call.
     */
    protected static List<String> failedFilenames = Collections.synchronizedList(new ArrayList<String>());

    private static final String PREFIX_LIB = "lib";

    private static final String EXT_DLL = ".dll";
    private static final String EXT_A = ".a";
    private static final String EXT_SL = ".sl";
    private static final String EXT_SO = ".so";
    
    private static final String EXT_DYLIB = ".dylib";
    private static final String EXT_JNILIB = ".jnilib";

    private static final String MSG_NAME_CHANGED = "Someone changed NativeDLL name after loading occurred";

    private static final String MAC_OS_NAME = "Mac OS";
    
    /**
     * A -Dprop that indicates an alternative path to the native libraries.
     */
    private static final String PROP_LIBPATH = "com.ellelia.nativecode.libpath";

    private static final String PROP_OS_NAME = "os.name";
    private static final String PROP_OS_ARCH = "os.arch";
    private static final String PROP_OS_VERSION = "os.version";

    public NativeDLL(String name) {
        this.name = name;
    }

    public void setName(String name) {
        // sanity checking
        if (!init && !StringUtil.equals(this.name, name)) {
            AppLogger.firewall(MSG_NAME_CHANGED);
        }

        this.name = name;
    }

    /**
     * The existence check comes first, so missing files never reach System.load, which needs an
     * absolute path and gets the canonical one. Exceptions such as an IOException from
     * getCanonicalPath, and LinkageErrors such as UnsatisfiedLinkError, make the method return
     * false. They are logged unless silent is set.
     */
    private static boolean attemptLoad(String filename, boolean silent) {
        File file = new File(filename);

        if (file.exists()) {
            try {
                System.load(file.getCanonicalPath());
                return true;
            } catch (Exception e) {
                if (!silent) {
                    AppLogger.logException(e);
                }
                return false;
            } catch (LinkageError err) {
                if (!silent) {
                    AppLogger.logException(err);
                }
                return false;
            }
        } else {
            failedFilenames.add(filename);
            return false;
        }
    }

    private static String smush(String foo) {
        // The fast path checks only for a plain space, so a string whose only whitespace is tabs
        // is returned unchanged. For example, "Mac OS X" becomes "MacOSX".
        if (foo.indexOf(' ') < 0) {
            return foo;
        }
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < foo.length(); i++) {
            char c = foo.charAt(i);
            if (!(Character.isWhitespace(c))) {
                ret.append(c);
            }
        }
        return ret.toString();
    }

    /**
     * libpath is joined directly to "lib", so it must already end with a separator. With libpath
     * "/opt/app/", sub "Linuxamd64" and name "foo", the first probe is
     * "/opt/app/lib/Linuxamd64/foo.dll" and the second is "/opt/app//Linuxamd64/foo.dll". Load
     * errors are logged only when sub is non-empty.
     */
    private boolean attempt(String sub, String libpath) {
        boolean silent = true;
        if (sub.length() > 0) {
            silent = false;
            sub = smush(sub) + File.separator;
        }

        if (attemptLoad(libpath + PREFIX_LIB + File.separator + sub + name + EXT_DLL, silent)) { // lib/<sub>name.dll
            ok = true;
            return true;
        } else if (attemptLoad(libpath + File.separator + sub + name + EXT_DLL, silent)) {       // <sub>name.dll
            ok = true;
            return true;
        } else if (attemptLoad(libpath + PREFIX_LIB + File.separator + sub + name + EXT_DYLIB, silent)) { // lib/<sub>name.dylib
            ok = true;
            return true;
        } else if (attemptLoad(libpath + File.separator + sub + name + EXT_DYLIB, silent)) {       // <sub>name.dylib
            ok = true;
            return true;
        } else if (attemptLoad(libpath + PREFIX_LIB + File.separator + sub + name + EXT_SO, silent)) { // lib/<sub>name.so
            ok = true;
            return true;
        } else if (attemptLoad(libpath + File.separator + sub + name + EXT_SO, silent)) {       // <sub>name.so
            ok = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The install root is tried first, then the com.ellelia.nativecode.libpath system property.
     * If neither is set, the result is false.
     */
    private boolean attempt(String sub) {
        // The install root is passed unchanged, while the property value below gets a separator
        // appended.
        String libpath = ParaSystem.getInstallRoot();
        boolean result = false;
        if (libpath != null) {
            result = attempt(sub, libpath);
        }
        if (result) {
            return true;
        }

        // fallback on -Dprop
        libpath = System.getProperty(PROP_LIBPATH);
        if (libpath == null) {
            return false;
        } else {
            return attempt(sub, libpath + File.separator);
        }
    }

    private void initialize() {
        // Clearing init before any probing means a failed load is never retried by isLoaded.
        init = false;

        /*
          Attempts to load library in this sequence:

          ${os.name} ${os.arch} ${os.version} ".dll,.dylib,.so"
          ${os.name} ${os.version} ".dll,.dylib,.so"
          ${os.name} ${os.arch} ".dll,.dylib,.so"
          ${os.name} ".dll,.dylib,.so"
          ${os.arch} ".dll,.dylib,.so"
          "" ".dll,.dylib,.so"
         */

        // load library
        String osArch = System.getProperty(PROP_OS_ARCH);
        String osName = System.getProperty(PROP_OS_NAME);
        String osVersion = System.getProperty(PROP_OS_VERSION);

        // This needs an exact match, so any os.name other than "Mac OS" takes the path-probing
        // route below. On a match, System.loadLibrary searches java.library.path for the
        // platform-mapped name.
        if (osName.equals(MAC_OS_NAME)) {
            try {
                System.loadLibrary(name);
                ok = true;
            } catch (Exception e) {
                AppLogger.logException(e);
            } catch (LinkageError le) {
                AppLogger.logException(le);
            }
            return;
        }

        // The parts are joined with no separator, so "Linux", "amd64" and "5.4" give the
        // subdirectory "Linuxamd645.4" after whitespace removal.
        if (attempt(osName + osArch + osVersion)) {
            return;
        }
        if (attempt(osName + osVersion)) {
            return;
        }
        if (attempt(osName + osArch)) {
            return;
        }
        if (attempt(osName)) {
            return;
        }
        if (attempt(osArch)) {
            return;
        }
        // The result is ignored because ok already reflects success; if nothing loads, ok stays
        // false.
        attempt("");
    }

    /**
     * Accepts sub-directory identifier, name of library, and a specified path component of the library.
     */
    private static boolean attemptExplicit(String sub, String name, String libpath) {
        // Unlike the instance attempt, every probe here is silent whatever sub holds.
        if (sub.length() > 0) {
            sub = smush(sub) + File.separator;
        }
        // Any dot counts as an extension, so a name like "foo.v2" is tried only as given and only
        // under lib/<sub>.
        if (name.indexOf('.') >= 0) {
            /**
             * The library name already contains an extension.
             */
            return attemptLoad(libpath + PREFIX_LIB + File.separator + sub + name, true);
        } else {
            /**
             * Attempt to load library, assuming a name without extension. For library names like "Foo", this may attempt to load
             * "Foo.dll", "Foo.dylib", "Foo.so", "libFoo.so", "libFoo.a", "libFoo.sl" or "libFoo.jnilib"
             */
            if (attemptLoad(libpath + PREFIX_LIB + File.separator + sub + name + EXT_DLL, true)) {
                return true;
            } else if (attemptLoad(libpath + PREFIX_LIB + File.separator + sub + name + EXT_DYLIB, true)) {
                return true;
            } else if (attemptLoad(libpath + PREFIX_LIB + File.separator + sub + name + EXT_SO, true)) {
                return true;
            } else if (attemptLoad(libpath + File.separator + PREFIX_LIB + name + EXT_SO, true)) {
                return true;
            } else if (attemptLoad(libpath + File.separator + name + EXT_DLL, true)) {
                return true;
            } else if (attemptLoad(libpath + File.separator + PREFIX_LIB + name + EXT_A, true)) {
                return true;
            } else if (attemptLoad(libpath + File.separator + PREFIX_LIB + name + EXT_SL, true)) {
                return true;
            } else if (attemptLoad(libpath + File.separator + name + EXT_DYLIB, true)) {
                return true;
            } else if (attemptLoad(libpath + PREFIX_LIB + File.separator + sub + PREFIX_LIB + name
                                   + EXT_JNILIB, true)) {
                return true;
            }
            return false;
        }
    }

    /**
     * @param name desired library name
     */
    private static boolean attemptExplicit(String sub, String name) {
        String libpath = ParaSystem.getInstallRoot();
        boolean result = false;
        if (libpath != null) {
            result = attemptExplicit(sub, name, libpath);
        }
        if (result) {
            return true;
        }

        // fallback on -Dprop
        libpath = System.getProperty(PROP_LIBPATH);
        if (libpath == null) {
            return false;
        } else {
            // A separator is appended here, because attemptExplicit joins libpath directly to
            // "lib".
            result = attemptExplicit(sub, name, libpath + File.separator);
            return result;
        }
    }

    /**
     * Attempts to load library specific to ${os.name}, ${os.arch}, and ${os.version}.
     * @param name library name
     */
    public static boolean load(String name) {
        // Clearing first lets getFailedFilenames report only the paths missed by this call.
        failedFilenames.clear();

        String osArch = System.getProperty(PROP_OS_ARCH);
        String osName = System.getProperty(PROP_OS_NAME);
        String osVersion = System.getProperty(PROP_OS_VERSION);

        // This static route neither sets ok nor clears init on any NativeDLL instance.
        if (attemptExplicit(osName + osArch + osVersion, name)) {
            return true;
        } else if (attemptExplicit(osName + osVersion, name)) {
            return true;
        } else if (attemptExplicit(osName + osArch, name)) {
            return true;
        } else if (attemptExplicit(osName, name)) {
            return true;
        } else if (attemptExplicit(osArch, name)) {
            return true;
        } else if (attemptExplicit("", name)) {
            return true;
        } else {
            return false; // could not load library
        }
    }

    /**
     * Being synchronized, concurrent first callers run initialize only once, and later calls
     * return the cached ok.
     */
    public synchronized boolean isLoaded() {
        if (init) {
            initialize();
        }
        return ok;
    }

    /**
     * This reads ok without triggering initialize, so it is false until isLoaded has run and
     * succeeded.
     */
    public boolean wasLoaded() {
        return ok;
    }

    /**
     * Returns the live shared list rather than a copy. Under the Collections.synchronizedList
     * contract, callers must synchronize on it while iterating.
     */
    public static List<String> getFailedFilenames() {
        return failedFilenames;
    }
}
