/*
 * Holds the client-side keystore settings for secure connections: whether a client keystore is
 * used and the name of the KeyStoreData to use. The actual KeyStoreData is not stored here; each
 * lookup asks the KeyStoreDataOwner that BranchUtil.getBranch finds from this object.
 * Serialization writes a versioned class envelope around writeExternal, and readFrom creates the
 * named class reflectively. The parent branch is never serialized; readFrom sets it from its
 * argument before reading the content.
 */
package webtool.security;

import com.ellelia.file.FileUtil;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.security.KeyStoreException;
import java.util.List;
import java.util.SortedSet;
import java.util.Vector;

import webtool.app.WebtoolConstants;

/** this class holds the client sides properties. the properties are to
  * define the client-side keystore used when establishing a secure
  * connection
  */
public class
ClientSideSSLProperties implements Branch, KeyStoreDataUser, KeyStoreDataProvider,
                                   ApplyableConfiguration, ParasoftExternalizable {

  /**
   * Package-visible label that getName returns and getKey reuses as the key.
   */
  final static String STR_CLIENT_SIDE_SSL =
          WebtoolConstants.get("client.side.ssl");
  private final static String STR_COULD_NOT_FIND =
          WebtoolConstants.get("could.not.find.key");

  /** Data Structure Version.  */
  private final static int VERSION = 1;

  private boolean useClientKeystore;
  private String  keyStoreDataName;
  /**
   * Not written by writeExternal; set only by the three-argument constructor or by readFrom.
   */
  private transient Branch parentBranch;

  public
  ClientSideSSLProperties() {}

  public
  ClientSideSSLProperties(boolean useClientKeystore, String keyStoreDataName, Branch parentBranch) {

    this.useClientKeystore = useClientKeystore;
    this.keyStoreDataName = keyStoreDataName;
    this.parentBranch = parentBranch;
  }

  public Branch
  getParentBranch() {

    return parentBranch;
  }

  public boolean
  getUseClientKeystore() {

    return useClientKeystore;
  }

  public void
  setUseClientKeystore(boolean useClientKeystore) {

    this.useClientKeystore = useClientKeystore;
  }

  public String
  getKeyStoreDataName() {

    return keyStoreDataName;
  }

  public void
  setKeyStoreDataName(String name) {

    keyStoreDataName = name;
  }

  public void
  keyStoreDataNameChanged(String oldName, String newName) {

    // Follows a rename when this object referred to the old name or had no name yet. For example,
    // a stored "A" with a rename from "A" to "B" becomes "B", and a null name adopts the new one.
    if (StringUtil.equals(oldName, keyStoreDataName) || (keyStoreDataName == null)) {

      keyStoreDataName = newName;
    }
  }

  public boolean
  usesKeyStoreData(String name) {

    // A matching name is not counted as used while the client keystore is switched off.
    if (StringUtil.equals(keyStoreDataName, name) && this.getUseClientKeystore()) {

      return true;
    } else {

      return false;
    }
  }

  public void
  addKeyStoreData(KeyStoreData data) {

    // When no owner is found, the data is not added anywhere and no error is raised.
    KeyStoreDataOwner owner =
      (KeyStoreDataOwner)BranchUtil.getBranch(this, KeyStoreDataOwner.class);
    if (owner != null) {

      owner.addKeyStoreData(data);
    }
  }

  public SortedSet<String>
  getKeyStoreDatas() {

    // Returns null, not an empty set, when no owner is found.
    SortedSet<String> result = null;
    KeyStoreDataOwner owner =
      (KeyStoreDataOwner)BranchUtil.getBranch(this, KeyStoreDataOwner.class);
    if (owner != null) {

      result = owner.getKeyStoreDataNames();
    }

    return result;
  }

  public KeyStoreData
  getKeyStoreData(String name) throws KeyStoreException {

    KeyStoreData data = null;
    KeyStoreDataOwner owner =
      (KeyStoreDataOwner)BranchUtil.getBranch(this, KeyStoreDataOwner.class);
    if (owner != null) {

      data = owner.findBestKeyStoreData(name);
    }
    // A missing owner and a name the owner does not find both lead to a KeyStoreException that
    // quotes the requested name.
    if (data == null) {
      throw new KeyStoreException(STR_COULD_NOT_FIND + " " +
                                  "\"" + name + "\".");
    }

    return data;
  }

  public KeyStoreData
  getKeyStoreData() throws KeyStoreException {

    // Returns null instead of throwing when the keystore is off or no name has been chosen.
    if (useClientKeystore && (keyStoreDataName != null)) {

      return getKeyStoreData(keyStoreDataName);
    } else {

      return null;
    }
  }


  public void
  writeOn(SerializationOutput out) throws IOException {

    out.startClass(this);
    // The envelope version is written separately from the content version that writeExternal
    // writes as a byte.
    out.writeIntVersion(1);
    out.writeClassName();
    this.writeExternal(out);
    out.endClass();
  }

  public static ClientSideSSLProperties
  readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {

    in.startClass();
    int tver = in.readIntVersion();
    if (tver != 1) {
      throw new UnsupportedVersion(tver);
    }

    String className = in.readClassName();
    try {
      // Needs an accessible no-argument constructor; instantiation failures are rethrown as
      // IOException, while an unknown class name propagates as ClassNotFoundException.
      Class<?> clazz = Class.forName(className);
      ClientSideSSLProperties properties = (ClientSideSSLProperties) clazz.newInstance();
      // Set before readExternal so the new object is already attached to its tree while it is
      // being read.
      properties.parentBranch = parent;
      properties.readExternal(in);
      in.endClass();
      return properties;
    } catch (InstantiationException e) {
        throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
        throw new IOException(e.getMessage());
    }
  }

  public void
  writeExternal(SerializationOutput out) throws IOException {

    out.writeByteVersion(ClientSideSSLProperties.VERSION);
    out.writeBoolean(this.useClientKeystore, "useClientKeystore");
    FileUtil.writeUTF(out, this.keyStoreDataName, "keyStoreDataName");
  }

  public void
  readExternal(SerializationInput in)
  throws IOException, ClassNotFoundException {

    int version = in.readByteVersion();

    // Versions outside 1 to VERSION are rejected before the switch, which reads the fields in the
    // same order writeExternal writes them.
    if (version > ClientSideSSLProperties.VERSION || version < 1) {

      throw new UnsupportedVersion(version);
    }

    switch(version) {

      case 1:
        this.useClientKeystore = in.readBoolean("useClientKeystore");
        this.keyStoreDataName = FileUtil.readUTF(in, "keyStoreDataName");
        break;

      default:
        throw new UnsupportedVersion(version);
    }
  }

  public String getName() {
    return STR_CLIENT_SIDE_SSL;
  }

  public Object getKey() {
    return getName();
  }

  public Vector<ApplyableConfiguration> getApplyableConfigurations() {
    return null;
  }

  /**
    This method creates and initializes a Swing object that can be used
    for controlling this object.

    @return Returns the specified swing Component.
  */
  public Component
  createControl(Branch parentBranch) {

    // The control receives the caller's branch, not the stored parentBranch.
    return new ClientSideSSLPropertiesControl(this, parentBranch);
  }

  public List<ParasoftExternalizable> getExternalizables() {
    // Only this object is listed, since it writes all of its own state.
    List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
    list.add(this);
    return list;
  }

}
