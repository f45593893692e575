/*
 * Stores two groups of registry connection settings (ccUrl/ccUsername/ccPassword and
 * alerUrl/alerUsername/alerPassword) plus one boolean flag, and serializes them through the
 * SerializationInput/SerializationOutput framework. writeOn wraps the data in an int version 1 and
 * the concrete class name, then writeExternal writes a byte version and the fields. readFrom
 * reverses this: it creates the named class by reflection and calls readExternal, whose read order
 * must mirror writeExternal. Setters turn null into an empty string, so the string fields start
 * empty and never hold null.
 */
package webtool.app.soaregistry;

import com.ellelia.preferences.SOARegistryPreferenceProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class RegistryPreferences implements SOARegistryPreferenceProvider, Branch {
  
  /**
   * Inner format version written by writeExternal, separate from the wrapper version 1 that
   * writeOn and readFrom use.
   */
  private static final int VERSION = 2;
  
  /**
   * Transient and never written; readFrom sets it only after deserialization finishes.
   */
  private transient Branch parent;
  
  private String ccUrl = "";
  private String ccUsername = "";
  private String ccPassword = "";
  private boolean sendResultsToCentraSite = false;
  private String alerUrl = "";
  private String alerUsername = "";
  private String alerPassword = "";
  
  public RegistryPreferences() {
    this(null);
  }
  
  public RegistryPreferences(Branch parent) {
    this.parent = parent;
  }
 
  public Branch getParentBranch() {
    return parent;
  }
  
  public static RegistryPreferences readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
    in.startClass();
    int classVersion = in.readIntVersion();
    // Checks only the outer wrapper version; the field layout is versioned separately by
    // readExternal.
    if (classVersion != 1) {
      throw new UnsupportedVersion(classVersion);
    }
    
    String name = in.readClassName();
    
    RegistryPreferences preferences;
    try {
      @SuppressWarnings("unchecked")
      Class<RegistryPreferences> preferencesClass = (Class<RegistryPreferences>) Class.forName(name);
      // Needs the public no-arg constructor, which leaves parent null until it is set below.
      preferences = preferencesClass.newInstance();
    } catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }
    preferences.readExternal(in);
    in.endClass();
    preferences.parent = parent;
    return preferences;
  }
  
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    byte version = in.readByteVersion();
    if (version >= 1 && version <= 2) {
      // Case 2 has no break on purpose, so it falls into case 1. A version-2 stream reads the flag
      // first and then the six shared fields. A version-1 stream has no flag, so it keeps its
      // default of false.
      switch (version) {
      case 2:
        setSendResultsToCentraSite(in.readBoolean("sendResultsToCentraSite", false));
      case 1:
        setCentraSiteUrl(in.readUTF("ccUrl"));
        setCentraSiteUsername(in.readUTF("ccUsername"));
        setCentraSitePassword(in.readEncryptedString("ccPassword"));
        setALERUrl(in.readUTF("alerUrl"));
        setALERUsername(in.readUTF("alerUsername"));
        setALERPassword(in.readEncryptedString("alerPassword"));
        break;
      default:
        break;
      }
    } else {
      throw new UnsupportedVersion(version);
    }
  }
  
  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeIntVersion(1);
    out.writeClassName();
    
    writeExternal(out);
    out.endClass();
  }
  
  protected void writeExternal(SerializationOutput out) throws IOException {
    // The order here (version, flag, then the cc fields, then the alert fields, passwords
    // encrypted) must match the read order in readExternal.
    out.writeByteVersion(VERSION);
    out.writeBoolean(sendResultsToCentraSite, "sendResultsToCentraSite", false);
    out.writeUTF(ccUrl, "ccUrl");
    out.writeUTF(ccUsername, "ccUsername");
    out.writeEncryptedString(ccPassword, "ccPassword");
    out.writeUTF(alerUrl, "alerUrl");
    out.writeUTF(alerUsername, "alerUsername");
    out.writeEncryptedString(alerPassword, "alerPassword");
  }
  
  public String getCentraSitePassword() {
    return ccPassword;
  }

  public String getCentraSiteUrl() {
    return ccUrl;
  }

  public String getCentraSiteUsername() {
    return ccUsername;
  }

  public void setCentraSitePassword(String password) {
    ccPassword = password == null ? "" : password;
  }

  public void setCentraSiteUsername(String username) {
    ccUsername = username == null ? "" : username;
  }

  public void setCentraSiteUrl(String url) {
    ccUrl = url == null ? "" : url;
  }
  
  public String getALERPassword() {
    return alerPassword;
  }

  public String getALERUrl() {
    return alerUrl;
  }

  public String getALERUsername() {
    return alerUsername;
  }

  public void setALERPassword(String password) {
    alerPassword = password == null ? "" : password;
  }

  public void setALERUsername(String username) {
    alerUsername = username == null ? "" : username;
  }

  public void setALERUrl(String url) {
    alerUrl = url == null ? "" : url;
  }

  public boolean getSendResultsToCentraSite() {
    return sendResultsToCentraSite;
  }

  public void setSendResultsToCentraSite(boolean sendResultsToCentraSite) {
    this.sendResultsToCentraSite = sendResultsToCentraSite;
  }
  
}
