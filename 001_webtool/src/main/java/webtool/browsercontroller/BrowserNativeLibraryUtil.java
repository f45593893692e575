/*
 * Prepares native library use: on Windows it loads two C runtime DLLs and marks DDE as supported
 * in BrowserConfiguration, then on every platform points the DDE, file, password and registry
 * native wrappers at one library name.
 */
package webtool.browsercontroller;

import com.ellelia.help.BrowserConfiguration;
import com.ellelia.nativecode.NativeDDE;
import com.ellelia.nativecode.NativeDLL;
import com.ellelia.nativecode.NativeFile;
import com.ellelia.nativecode.NativePassword;
import com.ellelia.nativecode.NativeRegistry;

public final class BrowserNativeLibraryUtil {

	private static final String NL_BASE_LIBRARY_NAME = "MelriRix";//$NON-NLS-1$

	private static final String NL_MSVCP100_DLL = "msvcp100.dll";//$NON-NLS-1$

private static final String NL_MSVCR100_DLL = "msvcr100.dll";//$NON-NLS-1$

	private static final String NL_OS_NAME = "os.name";//$NON-NLS-1$

	private static final String NL_WIN = "Win"; //$NON-NLS-1$
	
	private BrowserNativeLibraryUtil() {

	}

	/**
	 * Load the set of native libraries used by this bundle
	 */
	public static void loadCommonLibraries() {
		String osName = System.getProperty(NL_OS_NAME);
		// load the required native libraries
		if (osName.startsWith(NL_WIN)) {
			NativeDLL.load(NL_MSVCR100_DLL);
			NativeDLL.load(NL_MSVCP100_DLL);
			BrowserConfiguration.hasDDESupport = true;
		}
		// All four wrappers receive this same name, so they share one native library.
		String dllName = NL_BASE_LIBRARY_NAME;
		NativeDDE.dll.setName(dllName); 
		NativeFile.dll.setName(dllName); 
		NativePassword.dll.setName(dllName);
		NativeRegistry.dll.setName(dllName);
	}
}
