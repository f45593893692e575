package com.ellelia.password;

import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.ParaSystem;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.xtest.common.nativecode.NativeDLL;
import com.ellelia.xtest.lic.client.internal.FeaturesStates;
import com.ellelia.xtest.lic.client.internal.InternalLicenseManager;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

/**
 * Class which holds password information
 */
public final class Password implements Branch {
  /**
   * Written first by writeExternal. readExternal accepts versions 1 through this value and throws
   * IOException for any other, so raising it needs a matching new case there.
   */
  private static final int VERSION = 10;

  private static final String NL_VERSION1_TOOL_NAME = "MelriRix";
  private static final String NL_PASSWORD = "Password";
  private static final String NL_LIB = "lib";
  private static final String NL_OS_NAME = "os.name";

  private static final String NL_OS_ARCH = "os.arch";
  private static final String NL_LINUX = "Linux";
  private static final String NL_SOLARIS = "Solaris";
  private static final String NL_SUN_OS = "SunOS";
  private static final String NL_WINDOWS = "Windows";
  private static final String NL_MACOSX_NAME = "Mac OS X";
  private static final String NL_MACOSX_DIR = "MacOSX";
  private static final int DEFAULT_LICENSE_SERVER_TIMEOUT = 10;
  private static final int DEFAULT_LICENSE_SERVER_PORT = 2002;

  private static IApplicationLicense _applicationLicense = null;
  /**
   * Computed once at class load from the install root. It ends in a separator so
   * getSystemDependentPath can append a platform folder directly.
   */
  private static String _libpath = ParaSystem.getInstallRoot() + NL_LIB + File.separator;

  private String machineCode;
  private boolean useLicenseServer;
  private String licenseServerName;
  private int licenseServerPort = DEFAULT_LICENSE_SERVER_PORT;
  private int licenseServerTimeout = DEFAULT_LICENSE_SERVER_TIMEOUT;
  private String appName;
  private String toolName;
  private int majorVersion;
  private int minorVersion;
  private String date;
  private String password;
  /**
   * 0 selects the built-in check and 1 the LicenseManager provider; isValid returns false for any
   * other value.
   */
  private int licenseProvider = 0;
  private RelativeLocation ionaFileLocation;
  private transient Branch parent;
  private String lastErrorMessage;
  private String edition;

  private Set<String> features;

  /**
   * Shared by all instances and set only after a successful load, so a failed load is tried again
   * on the next getMachineId call.
   */
  private static boolean _loadedNativeCode = false;

  /**
   * Constructs a password
   */
  public Password() {
    // No tool name, version 0.0, no license server, default port 2002 and timeout 10.
    this(null, null, 0, 0, false, null, DEFAULT_LICENSE_SERVER_PORT, DEFAULT_LICENSE_SERVER_TIMEOUT);
  } // Password

  /**
   * Constructs a password
   * 
   * @param name The tool name
   * @param major The tool major version
   * @param minor The tool minor version
   */
  public Password(String appName, String name, int major, int minor) {
    this(appName, name, major, minor, false, null, DEFAULT_LICENSE_SERVER_PORT, DEFAULT_LICENSE_SERVER_TIMEOUT);
  } // Password

  /**
   * Constructs a password
   * 
   * @param name The tool name
   * @param major The tool major version
   * @param minor The tool minor version
   * @param useLServer if <code>true</code> license server will be used
   * @param hostName hostname where license server may be found
   * @param port port on which license is listening
   * @param timeout license server timeout
   */
  public Password(String appName, String name, int major, int minor, boolean useLServer, String hostName, int port, int timeout) {
    setAppName(appName);
    toolName = name;
    majorVersion = major;
    minorVersion = minor;
    date = null;
    password = null;
    machineCode = null;
    useLicenseServer = useLServer;
    licenseServerName = hostName;
    licenseServerPort = port;
    licenseServerTimeout = timeout;
    features = new TreeSet<String>();
    edition = null;
  } // Password

  /**
   * Gets hash code for use in hash tables
   * 
   * @return hash code
   */
  @Override
  public int hashCode() {
    // Equal passwords have the same machineCode, or both have it null and the same minorVersion,
    // so they always hash alike.
    return (machineCode == null ? minorVersion : machineCode.hashCode());
  } // hashCode

  /**
   * Test for equality with another object
   * 
   * @param obj The object to test
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Password)) {
      return false;
    }
    final Password other = (Password) obj;
    // Only these identity fields are compared. Port, timeout, provider, appName, edition and
    // features take no part in equality.
    if (StringUtil.equals(machineCode, other.machineCode) && useLicenseServer == other.useLicenseServer && StringUtil
            .equals(date, other.date) && StringUtil.equals(licenseServerName, other.licenseServerName) && (majorVersion == other.majorVersion) && (minorVersion == other.minorVersion) && StringUtil
            .equals(password, other.password) && StringUtil.equals(toolName, other.toolName)) {
      return true;
    } else {
      return false;
    }
  } // equals

  /**
   * Sets the tool name
   * 
   * @param name The tool name
   */
  public void setToolName(String name) {
    toolName = name;
  } // setToolName

  /**
   * Gets the expiration
   * 
   * @return The expiration
   */
  public String getExpiration() {
    return date;
  } // getExpiration

  /**
   * Gets the password string
   * 
   * @return The password
   */
  public String getPassword() {
    return password;
  } // getPassword

  /**
   * Sets the expiration
   * 
   * @param s The expiration
   */
  public void setExpiration(String s) {
    date = s;
  } // setExpiration

  /**
   * Sets the password string
   * 
   * @param s The password
   */
  public void setPassword(String s) {
    // invalidate machine code
    password = s;
    machineCode = null;
  } // setPassword

  /**
   * Sets the machine code
   * 
   * @param s The machine code
   */
  public void setMachine(String s) {
    machineCode = s;
  } // setMachine

  /**
   * Gets the tool name
   * 
   * @return The tool name
   */
  public String getToolName() {
    return toolName;
  } // getToolName

  /**
   * Gets the major version
   * 
   * @return The major version
   */
  public int getMajor() {
    return majorVersion;
  } // getMajor

  /**
   * Sets the major version
   * 
   * @param major The major version
   */
  public void setMajor(int major) {
    majorVersion = major;
  } // setMajor

  /**
   * Gets the minor version
   * 
   * @return The minor version
   */
  public int getMinor() {
    return minorVersion;
  } // getMinor

  /**
   * Sets the minor version
   * 
   * @param minor The minor version
   */
  public void setMinor(int minor) {
    minorVersion = minor;
  } // setMinor

  /**
   * Gets the password key (major.minor machine expiration password)
   * 
   * @return The password key
   */
  public final String getPasswordKey() {
    // Example: version 9.6 with machine code, date and password all null gives "9.6 null null
    // null".
    return majorVersion + "." + minorVersion + " " + machineCode + " " + date + " " + password;
  } // getPasswordKey

  /**
   * Gets the license server host (ip address or host name)
   * 
   * @return host name
   */
  public String getLicenseServerName() {
    return licenseServerName;
  } // getLicenseServerName

  /**
   * Sets the license server name
   * 
   * @param name name of host that runs license server
   */
  public void setLicenseServerName(final String name) {
    licenseServerName = name;
  } // setLicenseServerName

  /**
   * Get the port on which the license server is listening
   * 
   * @return The port
   */
  public int getLicenseServerPort() {
    return licenseServerPort;
  } // getLicenseServerPort

  /**
   * Set the port on which the license server is listening
   * 
   * @param port The port
   */
  public void setLicenseServerPort(int port) {
    licenseServerPort = port;
  } // setLicenseServerPort

  /**
   * Get the license server timeout
   * 
   * @return The Timeout
   */
  public int getLicenseServerTimeout() {
    return licenseServerTimeout;
  } // getLicenseServerTimeout

  /**
   * Set the license server timeout
   * 
   * @param timeout The timeout
   */
  public void setLicenseServerTimeout(final int timeout) {
    licenseServerTimeout = timeout;
  } // setLicenseServerTimeout

  /**
   * Get the flag which specifies if license server is used
   * 
   * @return <code>true</code> if license server is used
   */
  public boolean getUseLicenseServer() {
    return useLicenseServer;
  } // getUseLicenseServer

  /**
   * Sets the flag which specifies if license server is used
   * 
   * @param use If <code>true</code> license server is used
   */
  public void setUseLicenseServer(boolean use) {
    useLicenseServer = use;
  } // setUseLicenseServer

  /**
   * Reads the fields from the specified data stream; older versions hold fewer fields
   * 
   * @param in The data stream
   */
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();

    // Cases fall through on purpose. Each newer version puts its fields in front of the older
    // layout, so a version 7 stream reads the provider block, then the timeout, the server
    // settings and the version 4 fields. Versions 1 to 3 use separate layouts and stop at their
    // own break.
    switch (version) {
    case 10:
      FileUtil.readUTF(in, "feature", features);
    case 9:
      edition = FileUtil.readUTF(in, "edition");
      // Version 9 stored features as a count followed by that many entries. Version 10 reads them
      // in the single call above, so this loop must be skipped for it.
      if (version < 10) {
        int size = in.readInt("featuresSize", 0);
        for (int i = 0; i < size; i++) {
          features.add(FileUtil.readUTF(in, "feature"));
        }
      }
    case 8:
      appName = FileUtil.readUTF(in, "appName");
    case 7:
      licenseProvider = in.readInt("licenseProvider", 0);
      // Provider 1 is followed by a license file location. If that provider is unavailable here,
      // the password falls back to provider 0 but keeps the location. LicenseManager is
      // initialised only when the file exists.
      if (licenseProvider == 1) {
        if (parent == null) {
          // Only logged; reading goes on with the parent as it is.
          AppLogger.firewall("Parent of com.ellelia.Password is null");
        }
        ionaFileLocation = RelativeLocation.readFrom(in, parent);
        if (!LicenseManager.checkProviderAvailability(licenseProvider)) {
          licenseProvider = 0;
        } else {
          if (ionaFileLocation.getFile(VariableResolverUtil.getDefaultResolver()).exists()) {
            LicenseManager.init(licenseProvider, ionaFileLocation.getFile(VariableResolverUtil.getDefaultResolver()).getIdentifier());
          }
        }
      }
    case 6:
      licenseServerTimeout = in.readInt("licenseServerTimeout", DEFAULT_LICENSE_SERVER_TIMEOUT);
    case 5:
      useLicenseServer = in.readBoolean("useLicenseServer", false);
      licenseServerName = in.readString("licenseServerName");
      licenseServerPort = in.readInt("licenseServerPort", DEFAULT_LICENSE_SERVER_PORT);
    case 4:
      toolName = FileUtil.readUTF(in, "toolName");
      machineCode = FileUtil.readUTF(in, "machineCode");
      majorVersion = in.readInt("majorVersion", 0);
      minorVersion = in.readInt("minorVersion", 0);
      date = FileUtil.readUTF(in, "date");
      password = FileUtil.readUTF(in, "password");
      break;
    case 3:
      machineCode = FileUtil.readUTF(in, "machineCode");
    case 2:
      // Version 2 and 3 streams hold a tool number that is read and discarded; the tool name is
      // fixed to NL_VERSION1_TOOL_NAME instead.
      in.readInt("tool", 0);
      majorVersion = in.readInt("majorVersion", 0);
      minorVersion = in.readInt("minorVersion", 0);
      toolName = NL_VERSION1_TOOL_NAME;
      date = FileUtil.readUTF(in, "date");
      password = FileUtil.readUTF(in, "password");
      break;
    case 1:
      toolName = NL_VERSION1_TOOL_NAME;
      // Version 1 streams hold only the date and password, so the version is fixed at 1.0.
      majorVersion = 1;
      minorVersion = 0;
      date = FileUtil.readUTF(in, "date");
      password = FileUtil.readUTF(in, "password");
      break;
    default:
      throw new IOException();
    } // switch
  } // readExternal

  /**
   * Reads the object from the specified data stream
   * 
   * @param in The data stream
   */
  public static Password readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
    // The default constructor leaves an empty feature set for readExternal to fill.
    Password p = new Password();
    in.startClass();
    p.readExternal(in);
    in.endClass();

    // parent is transient and is set only after reading finishes.
    p.parent = parent;
    return p;
  } // readFrom

  /**
   * Writes the fields to the specified data stream
   * 
   * @param out The data stream
   */
  protected void writeExternal(SerializationOutput out) throws IOException {
    // Fields must be written newest first, in exactly the order readExternal reads version 10. The
    // location is written only for provider 1, as on the read side.
    out.writeIntVersion(VERSION);
    FileUtil.writeUTF(out, features, "feature");
    FileUtil.writeUTF(out, edition, "edition");
    FileUtil.writeUTF(out, appName, "appName");
    out.writeInt(licenseProvider, "licenseProvider", 0);
    if (licenseProvider == 1) {
      ionaFileLocation.writeOn(out);
    }
    out.writeInt(licenseServerTimeout, "licenseServerTimeout", DEFAULT_LICENSE_SERVER_TIMEOUT);
    out.writeBoolean(useLicenseServer, "useLicenseServer", false);
    out.writeString(licenseServerName, "licenseServerName");
    out.writeInt(licenseServerPort, "licenseServerPort", DEFAULT_LICENSE_SERVER_PORT);
    FileUtil.writeUTF(out, toolName, "toolName");
    FileUtil.writeUTF(out, machineCode, "machineCode");
    out.writeInt(majorVersion, "majorVersion", 0);
    out.writeInt(minorVersion, "minorVersion", 0);
    FileUtil.writeUTF(out, date, "date");
    FileUtil.writeUTF(out, password, "password");
  } // writeExternal

  /**
   * Writes the object to the specified data stream
   * 
   * @param out The data stream
   */
  public final void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    writeExternal(out);
    out.endClass();
  } // writeOn

  /**
   * Whether or not this is a password for the tool
   * 
   * @return <code>true</code> if valid
   */
  public final boolean isValid() {
    // Cleared first so a message from an earlier check does not outlive this one.
    lastErrorMessage = null;

    if (licenseProvider == 1) {
      if (LicenseManager.isValid(this, licenseProvider)) {
        return true;
      }
    } else if (licenseProvider == 0) {
      return isValidParasoft();
    } // if
    return false;
  } // isValid

  /**
   * Picks the native library folder under the lib path. Example: os.name "Linux" with os.arch
   * "amd64" gives lib + "Linuxamd64" + separator. Windows and Mac OS X must match at the start of
   * os.name, Linux and Solaris/SunOS anywhere in it. An unknown or null os.name leaves the plain
   * lib path.
   */
  private String getSystemDependentPath() {
    String ret = _libpath;
    String os = System.getProperty(NL_OS_NAME);
    String arch = System.getProperty(NL_OS_ARCH);
    if (os != null) {
      if (StringUtil.indexOfIgnoreCase(os, NL_LINUX) != (-1)) {
        ret += NL_LINUX + arch + File.separator;
      } else if ((StringUtil.indexOfIgnoreCase(os, NL_SOLARIS) != (-1)) || (StringUtil.indexOfIgnoreCase(os, NL_SUN_OS) != (-1))) {
        ret += NL_SUN_OS + File.separator;
      } else if (StringUtil.indexOfIgnoreCase(os, NL_WINDOWS) == 0) {
        if (arch != null) {
          ret += arch + File.separator;
        }
      } else if (StringUtil.indexOfIgnoreCase(os, NL_MACOSX_NAME) == 0) {
        ret += NL_MACOSX_DIR + File.separator;
      } // if
    }
    return ret;
  } // getSystemDependentPath

  public String getMachineId() {
    // A load failure is logged and the machine id is still requested. The result also overwrites
    // machineCode.
    if (!_loadedNativeCode) {
      try {
        NativeDLL.loadLibrary(getSystemDependentPath());
        _loadedNativeCode = true;
      } catch (Throwable t) {
        AppLogger.logException(t);
      }
    }
    machineCode = InternalLicenseManager.getMachineId();
    return machineCode;
  } // getMachineId

  /**
   * Whether or not this is a Parasoft password
   * 
   * @return <code>true</code> if valid
   */
  public final boolean isValidParasoft() {
    lastErrorMessage = null;
    try {
      // Server mode skips the date and password check below; those fields are required only for
      // the local key.
      if (useLicenseServer) {
        //
        // Verify password using license server
        //
        lastErrorMessage = XtestLicenseUtil.verifyPassword(this);
        if (lastErrorMessage == null) {
          return true;
        } else {
          return false;
        }
      } else {
        //
        // Verify password using software key
        //

        // check if null
        if (date == null || password == null) {
          return false;
        }

        // Refreshes machineCode from this host before verifying, so a code read from a stored
        // password is not the one checked.
        machineCode = getMachineId();

        // check if password is ok
        lastErrorMessage = verifyPassword();
        if (lastErrorMessage == null) {
          return true;
        } else {
          return false;
        }
      }
    } catch (Throwable e) {
      AppLogger.logException(e);
      try {
        AppLogger.showMessage(PasswordConstants.get("error.checking.password") + " " + e);
      } catch (Throwable t) {
      }
      return false;
    } // try
  } // isValidParasoft

  /**
   * Match the specified tool and version to this password
   * 
   * @param toolName The tool name
   * @param major The major version
   * @param minor The minor version
   * @return <code>true</code> if matches
   */
  public boolean matches(String toolName, int major, int minor) {
    // toolName must not be null, since it is dereferenced.
    if (toolName.equals(this.toolName) && major == majorVersion && minor == minorVersion) {
      return true;
    }
    return false;
  } // matches

  /**
   * Gets a string description of this object
   * 
   * @return The description of this object
   */
  @Override
  public String toString() {
    return toolName + "." + NL_PASSWORD + " " + majorVersion + "." + minorVersion + " " + machineCode + " " + date + " " + password;
  } // toString

  /**
   * Gets IONA license path
   * 
   * @return ionaLicenseLocation path to IONA license file
   */
  public RelativeLocation getIonaLicenseLocation() {
    return ionaFileLocation;
  } // getIonaLicenseLocation

  /**
   * Sets path to IONA license file
   * 
   * @param ionaLicenseLocation new path
   */
  public void setIonaLicensePath(final RelativeLocation ionaLicenseLocation) {
    ionaFileLocation = ionaLicenseLocation;
  } // setIonaLicensePath

  /**
   * Gets the license provider of this password
   * 
   * @return license provider
   */
  public int getLicenseProvider() {
    return licenseProvider;
  } // getLicenseProvider

  /**
   * Sets the license provider of this password
   * 
   * @param licenseProvider license provider
   */
  public void setLicenseProvider(final int licenseProvider) {
    this.licenseProvider = licenseProvider;
  } // setLicenseProvider

  /**
   * Gets parent in the model
   * 
   * @return parent
   */
  @Override
  public Branch getParentBranch() {
    return parent;
  } // getParentBranch

  public String getAppName() {
    return appName;
  } // getAppName

  public void setAppName(String appName) {
    this.appName = appName;
  } // setAppName

  public String getLastErrorMessage() {
    return lastErrorMessage;
  } // getLastErrorMessage

  public String getEdition() {
    return edition;
  } // getEdition

  public void setEdition(String edition) {
    this.edition = edition;
  } // setEdition

  public boolean isCustom() {
    // A password without an edition counts as custom.
    if (edition == null) {
      return true;
    }
    return false;
  } // isCustom

  public boolean isFeatureEnabled(String feature) {
    // Without a license server every feature counts as enabled. With one, only listed features
    // count, and null never does.
    if (!useLicenseServer || (feature != null && features.contains(feature))) {
      return true;
    }
    return false;
  } // isFeatureEnabled

  public void enableFeature(final String feature) {
    features.add(feature);
  } // enableFeature

  public void removeAllFeatures() {
    features.clear();
  } // removeAllFeatures

  public void copyFeatures(final Password pass) {
    // Shares the other password's set rather than copying it, so later changes through either
    // object affect both.
    features = pass.features;
  } // copyFeatures

  public boolean hasFeatures() {
    return !features.isEmpty();
  } // hasFeatures

  /**
   * Verify the password
   * 
   * @return Error message or <code>null</code> if okay
   */
  public String verifyPassword() {
    return XtestLicenseUtil.verifyPassword(this);
  } // verifyPassword

  public void releaseLicenseServerLicense() {
    XtestLicenseUtil.releaseLicenseServerLicense(this);
  }

  /**
   * @param license set global IApplicationLicense
   */
  public static void setApplicationLicense(final IApplicationLicense license) {
    _applicationLicense = license;
  } // setApplicationLicense

  /**
   * get global IApplicationLicense
   * 
   * @return global IApplicationLicense
   */
  protected IApplicationLicense getApplicationLicense() {
    // Falls back to WebLicense's instance when none has been set. setApplicationLicense replaces
    // it for every Password, since the field is static.
    if (_applicationLicense == null) {
      _applicationLicense = WebLicense.getInstance();
    }
    return _applicationLicense;
  } // getApplicationLicense

  /**
   * verify features
   */
  protected String verifyFeatures(final FeaturesStates featuresStates) {
    return getApplicationLicense().verifyFeatures(featuresStates, toolName);
  } // verifyFeatures
} // Password
