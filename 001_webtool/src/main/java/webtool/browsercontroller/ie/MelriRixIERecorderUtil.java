/*
 * Installs, registers and toggles an Internet Explorer recorder add-on by reading and writing
 * Windows registry values. Each operation first asks a RegistryValueVerifier whether the wanted
 * state already holds and touches the registry only when it does not. Installation writes the
 * helper-object key, registration calls IEBrowserController.registerDll on the
 * architecture-specific DLL, and enabling or disabling adds or removes a per-user settings key. A
 * separate pair of methods checks and sets the browser-wide third-party-extensions switch.
 */
package webtool.browsercontroller.ie;

import com.ellelia.nativecode.NativeCodeException;
import com.ellelia.nativecode.NativeRegistry;
import com.ellelia.util.AppLogger;
import com.ellelia.util.ParaSystem;

import webtool.browsercontroller.BrowserController;
import webtool.browsercontroller.BrowserControllerConstants;
import webtool.browsercontroller.BrowserException;

/**
 * Utility for installing the IE recorder
 */

public class MelriRixIERecorderUtil
{
  /**
   * The text for an information message for enabling third party extensions
   */
  public static final String ENABLE_THIRD_PARTY_EXTENSIONS_SUCCESS = BrowserControllerConstants.
                                                                       get("third.party.extensions.were.enabled");
  /**
   * The text for an error message for enabling third party extensions
   */
  public static final String ENABLE_THIRD_PARTY_EXTENSIONS_ERROR = BrowserControllerConstants.
                                                                     get("unable.to.enable.third.party.extensions");

  /**
   * NL constants
   */
  private static final String NL_LIB = "lib";
  private static final String NL_OS_ARCH = "os.arch";
  private static final String NL_WEBKINGIERECORDER_DLL = "MelriRixIERecorder.dll";
  private static final String NL_WEBKINGIERECORDER_CLSID = "{53416227-C6F0-41ac-BEA0-2DA8D2738761}";
  /**
   * Path of the helper-object entry, built by appending the recorder CLSID to the Windows Browser
   * Helper Objects key; both the install check and the key creation use this exact path.
   */
  private static final String NL_WEBKINGIERECORDER_DLL_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Browser Helper Objects\\" + NL_WEBKINGIERECORDER_CLSID;
  /**
   * Per-user settings key for the same CLSID; a Flags value of 1 here is what isRecorderEnabled
   * treats as disabled.
   */
  private static final String NL_WEBKINGIERECORDER_SETTINGS = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Ext\\Settings\\" + NL_WEBKINGIERECORDER_CLSID;
  private static final String NL_FLAGS = "Flags";
  private static final String NL_VERSION = "Version";
  private static final String NL_VERSION_VALUE = "*";
  private static final String NL_NO_EXPLORER = "NoExplorer";
  private static final String NL_THIRD_PARTY_EXTENSIONS = "Enable Browser Extensions";
  private static final String NL_YES = "yes";
  private static final String NL_WEBKINGIERECORDER_REGISTERED_KEY = "HKEY_CLASSES_ROOT\\MelriRixIERecorder.RecorderRegistrar\\CLSID";
  

  private static final int FLAG_DISABLED = 1;
  private static final int NO_EXPLORER_DISABLED = 1;

  /**
   * Computed once at class initialisation, so the install root must already be resolvable when
   * this class is first used.
   */
  private static final String NL_LIB_PATH = ParaSystem.getInstallRoot() + NL_LIB + "\\";

  /**
   * Returns true at once if the verifier accepts the existing NoExplorer value; otherwise creates
   * the key and writes NoExplorer as 1, returning true only if both native calls report success.
   */
  protected static boolean installMelriRixIERecorderBrowserHelperObject()
    throws BrowserException
  {
    boolean keysAreInstalled = false;
    RegistryValueVerifier verifier =
        new RegistryValueVerifier.IsDefinedVerifier(NL_WEBKINGIERECORDER_DLL_KEY, NL_NO_EXPLORER, false);
    keysAreInstalled = verifier.isValid();

    if (!keysAreInstalled) {
      try {
        keysAreInstalled = NativeRegistry.createRegistryKey
            (NL_WEBKINGIERECORDER_DLL_KEY, true);
        // The &= keeps a failed key creation from being masked by a later successful value write.
        keysAreInstalled &= NativeRegistry.setRegistryIntValue
            (NL_WEBKINGIERECORDER_DLL_KEY, NL_NO_EXPLORER, NO_EXPLORER_DISABLED, true);
      }
      catch (NativeCodeException e) {
        Logger.getLogger().warnTrace(e);
        // Only a native exception becomes a BrowserException; a plain false from either call is
        // handed back to the caller instead.
        throw new BrowserException
            (BrowserControllerConstants.get("unable.to.install.browser.helper.object"));
      }
    }
    return keysAreInstalled;
  }

  /**
   * Registration is skipped when the default value of the registrar CLSID key already equals the
   * recorder CLSID.
   */
  protected static void registerMelriRixIERecorder()
    throws BrowserException
  {
    boolean dllIsRegistered = false;
    RegistryValueVerifier verifier =
        new RegistryValueVerifier.StringValueVerifier(NL_WEBKINGIERECORDER_REGISTERED_KEY, null, NL_WEBKINGIERECORDER_CLSID);
    dllIsRegistered = verifier.isValid();

    if (!dllIsRegistered) {
      // register the dll
      String path = NL_LIB_PATH;
      // With os.arch "x86" the path becomes the install root followed by
      // lib\x86\MelriRixIERecorder.dll; with no os.arch the DLL is looked up directly in lib\.
      String arch = System.getProperty(NL_OS_ARCH);
      if (arch != null) {
        path += arch + "\\";
      }
      path += NL_WEBKINGIERECORDER_DLL;
      path = path.replace('/', '\\');
      boolean success = IEBrowserController.registerDll(path);
      if (!success) {
        throw new BrowserException
            (BrowserControllerConstants.get("unable.to.register.recorder"));
      }
    }
  }

  /**
   * Reports enabled unless the settings key holds a Flags value equal to 1, so a missing key also
   * counts as enabled.
   */
  private static boolean isRecorderEnabled() {
    boolean isRecorderEnabled = true;

    RegistryValueVerifier verifier =
        new RegistryValueVerifier.IntValueVerifier (NL_WEBKINGIERECORDER_SETTINGS, NL_FLAGS, FLAG_DISABLED);
    isRecorderEnabled = !verifier.isValid();
    return isRecorderEnabled;
  }

  protected static void enableMelriRixIERecorder(BrowserController controller) {

    try {
      // The deletions run in sequence, so an exception in one skips the ones after it.
      if (!isRecorderEnabled()) {
        // Delete the Flags and Version entries, then the settings key itself
        NativeRegistry.deleteRegistryKeyValue(NL_WEBKINGIERECORDER_SETTINGS, NL_FLAGS);
        NativeRegistry.deleteRegistryKeyValue(NL_WEBKINGIERECORDER_SETTINGS, NL_VERSION);
        NativeRegistry.deleteRegistryKey(NL_WEBKINGIERECORDER_SETTINGS, true);

      }
    }
    catch (NativeCodeException e) {
      // The public overload passes null, in which case a registry failure is dropped without any
      // report.
      if(controller != null)
      {  
    	  controller.reportError(BrowserControllerConstants.get("unable.to.enable.recorder"), false, null, -1);
      }  
    }
  }

  /**
   * Does nothing when already disabled; otherwise creates the settings key and writes Flags 1 and
   * Version "*", the state that enableMelriRixIERecorder removes.
   */
  protected static void disableMelriRixIERecorder(BrowserController controller) {
    if (isRecorderEnabled()) {

      try {
        NativeRegistry.createRegistryKey(NL_WEBKINGIERECORDER_SETTINGS, true);
        NativeRegistry.setRegistryIntValue(NL_WEBKINGIERECORDER_SETTINGS, NL_FLAGS, FLAG_DISABLED, true);
        NativeRegistry.setRegistryValue(NL_WEBKINGIERECORDER_SETTINGS, NL_VERSION, NL_VERSION_VALUE, true);
      }
      catch (NativeCodeException e) {
        if(controller != null)
          controller.reportError(BrowserControllerConstants.get("unable.to.disable.recorder"), false, null, -1);
      }
    }
  }

  public static void enableMelriRixIERecorder() {
    enableMelriRixIERecorder(null);
  }

  public static void disableMelriRixIERecorder() {
    disableMelriRixIERecorder(null);
  }

  /**
   * Enabled only when the Main key holds the string "yes" for Enable Browser Extensions; any other
   * value or a missing value counts as disabled.
   */
  protected static boolean isThirdPartyExtensionsEnabled() {
    boolean isEnabled = false;
//HKEY_CURRENT_USER\Software\Microsoft\Internet Explorer\Main\Enable Browser Extensions=yes
    RegistryValueVerifier verifier =
            new RegistryValueVerifier.StringValueVerifier("HKEY_CURRENT_USER\\Software\\Microsoft\\Internet Explorer\\Main", 
                                                          NL_THIRD_PARTY_EXTENSIONS, NL_YES);
    isEnabled = verifier.isValid();
    return isEnabled;
  }

  /**
   * Writes the value without checking it first and shows a message to the user either way; returns
   * false only if the native write throws.
   */
  public static boolean enableThirdPartyExtensions() {
    boolean success = true;

    try {
      NativeRegistry.setRegistryValue("HKEY_CURRENT_USER\\Software\\Microsoft\\Internet Explorer\\Main", 
                                      NL_THIRD_PARTY_EXTENSIONS, NL_YES, true);
      AppLogger.showMessage(ENABLE_THIRD_PARTY_EXTENSIONS_SUCCESS);
    }
    catch (NativeCodeException e) {
      Logger.getLogger().warnTrace(e);
      AppLogger.showMessage(ENABLE_THIRD_PARTY_EXTENSIONS_ERROR); 
      success = false;
    } // catch
    return success;
  }
}
