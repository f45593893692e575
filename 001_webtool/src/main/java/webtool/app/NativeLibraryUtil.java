package webtool.app;

import com.ellelia.help.BrowserConfiguration;
import com.ellelia.nativecode.NativeDDE;
import com.ellelia.nativecode.NativeDLL;
import com.ellelia.nativecode.NativeFile;
import com.ellelia.nativecode.NativePassword;
import com.ellelia.nativecode.NativeRegistry;

/**
 * This class contains a method for loading common libraries in one location.
 */
public final class NativeLibraryUtil {
    /**
     * Private constructor to prevent creating an instance of this class.
     */
    private NativeLibraryUtil() {
        super();
    }

    /**
     * Field used to set the base name of the MelriRix library to load.
     */
    private static final String NL_BASE_LIBRARY_NAME = "MelriRix";

    /**
     * Windows MSVCP100 DLL
     */
    private static final String NL_MSVCP100_DLL = "msvcp100.dll";

    /**
     * Windows MSVCR100 DLL
     */
    private static final String NL_MSVCR100_DLL = "msvcr100.dll";

    private static final String NL_OS_NAME = "os.name";

    private static final String NL_WIN = "Win";


    /**
     * Loads common native libraries
     */
    public static void loadCommonLibraries(){
        // Only when os.name starts with "Win" are the runtime DLLs loaded and DDE support flagged.
        String osName = System.getProperty(NL_OS_NAME);
        if (osName.startsWith(NL_WIN)) {
            // Load Windows runtime
            NativeDLL.load(NL_MSVCR100_DLL);
            NativeDLL.load(NL_MSVCP100_DLL);

            BrowserConfiguration.hasDDESupport = true;
        }
        // All four native wrappers share one base library name, set on every operating system.
        String dllName = NL_BASE_LIBRARY_NAME;
        NativeDDE.dll.setName(dllName); // Indicate which DLL to load
        NativeFile.dll.setName(dllName); // Indicate which DLL to load
        NativePassword.dll.setName(dllName); // Indicate which DLL to load
        NativeRegistry.dll.setName(dllName); // Indicate which DLL to load
    }

}
