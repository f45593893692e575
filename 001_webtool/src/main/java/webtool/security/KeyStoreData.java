/*
 * Holds one named key store configuration for SSL use: a certificate store plus separate
 * private-key and public-key stores, each with type, location, password and alias. Each setting is
 * a MultiValue that carries a fixed value and can also be resolved against a batch context. When
 * keyStoreContainsKeys is set, the private and public store getters return the certificate store's
 * values instead of their own. Objects persist through writeOn/readFrom, which wrap the versioned
 * body written by writeExternal and read by readExternal. The class also writes an XML summary,
 * reports readiness, and tracks data source names that are resolved through the owning
 * DataSourceOwner branch.
 */
package webtool.security;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceOwner;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.ReferenceableObject;
import com.ellelia.preferences.KeyStoreDataPreferenceProvider;
import com.ellelia.tool.IBatchContext;
import com.ellelia.tool.ToolInputWrapper;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.NamedObject;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.resources.ResourceElement;
import com.ellelia.util.resources.ResourceVisitor;
import com.ellelia.xml.XMLUtil;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.data.MultiValue;
import webtool.data.RelativeLocationMultiValue;

public class KeyStoreData
    implements KeyStoreDataPreferenceProvider,
        NamedObject,
        ReadyProvider,
        ReferenceableObject,
        RelocatableBranch,
        ToolUsable,
        ControlFactory,
        DataSourceUser,
        ResourceElement {
  /**
   * Display label that toString puts in front of the key store name.
   */
  private final static String STR_KEY_STORE2 = WebtoolConstants.get("key.store2");
  public static final String STR_KEYSTORE_INVALID = WebtoolConstants.get("key.store.file.path.invalid");
  /**
   * Store type names; PKCS12 is also the default fixed value of the three store type fields below.
   */
  public static final String NL_JKS = "JKS",
      NL_JCEKS = "JCEKS",
      NL_PKCS12 = "PKCS12",
      NL_BKS = "BKS",
      NL_UBER = "UBER",
      NL_PEM = "PEM";
  /**
   * XML tag and attribute names used only by writeXML; the opening tags lack a closing ">" because
   * attributes are appended after them and "/>" or ">" is written separately.
   */
  private static final String NL_KEY_STORE1 = "<KeyStore",
      NL_KEY_STORE2 = "</KeyStore>",
      NL_USE_SAME_KEY_STORE = "useSameKeyStore",
      NL_NAME = "name",
      NL_KEY_STORE_FILE = "file",
      NL_KEY_STORE_TYPE = "type",
      NL_ALIAS = "alias",
      NL_PRIVATE_KEY = "<PrivateKey",
      NL_CERTIFICATE = "<Certificate";
  /**
   * Store types offered as choices, with PKCS12 first to match the default of the type fields.
   */
  public static final String[] NL_KEY_STORE_TYPES = {NL_PKCS12, NL_JKS, NL_BKS, NL_UBER, NL_PEM};
  /**
   * Class name that readFrom substitutes when a header of version 1 is read, so such streams are
   * always instantiated as this class.
   */
  private static final String NL_NEW_CLASS_NAME = "webtool.security.KeyStoreData";
  /**
   * Body format version written by writeExternal and the highest one readExternal accepts; it is
   * separate from the header byte version 2 written by writeOn.
   */
  private static final int VERSION = 9;

  private String name;
  /**
   * Transient, so it is not part of the persisted body; readFrom sets it before readExternal runs,
   * and the data source lookups depend on it through BranchUtil.
   */
  private transient Branch parentBranch;
  private transient boolean isReferenced = false;
  /**
   * Store types; each is created with PKCS12 as its fixed value and registered with this object as
   * owner.
   */
  protected MultiValue privateStoreType = new MultiValue(NL_PKCS12, this),
      publicStoreType = new MultiValue(NL_PKCS12, this),
      certificateStoreType = new MultiValue(NL_PKCS12, this);
  /**
   * Store locations; readExternal may replace these objects entirely or only set their relative
   * location, depending on the stream version.
   */
  protected RelativeLocationMultiValue privateStorePath = new RelativeLocationMultiValue(this),
      publicStorePath = new RelativeLocationMultiValue(this),
      certificateStorePath = new RelativeLocationMultiValue(this);
  /**
   * The five password holders are built with createPasswordValue, while the three aliases are
   * plain MultiValues; readExternal reads the passwords back through MultiValue.readFrom in
   * version 7 and later.
   */
  protected MultiValue privateStorePassword = MultiValue.createPasswordValue(this),
      publicStorePassword = MultiValue.createPasswordValue(this),
      certificateStorePassword = MultiValue.createPasswordValue(this),
      privateKeyAlias = new MultiValue(this),
      privateKeyPassword = MultiValue.createPasswordValue(this),
      publicKeyAlias = new MultiValue(this),
      publicKeyPassword = MultiValue.createPasswordValue(this),
      certificateAlias = new MultiValue(this);
  /**
   * True by default for new objects, but readExternal resets it to false and only streams of
   * version 5 or later restore it, so older files load with separate private and public stores.
   */
  private boolean keyStoreContainsKeys = true;
  /**
   * Only the first entry is used by getDataSourceName; addDataSourceName keeps empty or null names
   * out of this list.
   */
  private Vector<String> dataSourceNames = new Vector<String>();

  public KeyStoreData() {
  }

  public KeyStoreData(String name) {
    setName(name);
  }

  public MultiValue getPrivateStoreTypeObj() {
    return privateStoreType;
  }

  /**
   * With the shared-store flag set, this returns the certificate store type resolved for the
   * context and ignores privateStoreType entirely.
   */
  public String getPrivateStoreType(IBatchContext bc) {
    if (keyStoreContainsKeys) {
      return getCertificateStoreType(bc);
    }
    return privateStoreType.getValue(bc);
  }

  /**
   * Same redirection as the context variant, but it reads the certificate type's fixed value
   * directly rather than going through getCertificateStoreType().
   */
  public String getPrivateStoreType() {
    if (keyStoreContainsKeys) {
      return certificateStoreType.getFixedValue();
    }
    return privateStoreType.getFixedValue();
  }

  /**
   * Setters always write the private field even while the flag redirects the getters, so the value
   * reappears once keyStoreContainsKeys is cleared.
   */
  public void setPrivateStoreType(String type) {
    privateStoreType.setFixedValue(type);
  }

  public MultiValue getPublicStoreTypeObj() {
    return publicStoreType;
  }

  /**
   * Redirects to the certificate store type when the keys share that store; otherwise resolves
   * publicStoreType for the context.
   */
  public String getPublicStoreType(IBatchContext bc) {
    if (keyStoreContainsKeys) {
      return getCertificateStoreType(bc);
    }
    return publicStoreType.getValue(bc);
  }

  public String getPublicStoreType() {
    if (keyStoreContainsKeys) {
      return getCertificateStoreType();
    }
    return publicStoreType.getFixedValue();
  }

  public void setPublicStoreType(String type) {
    publicStoreType.setFixedValue(type);
  }

  public MultiValue getCertificateStoreTypeObj() {
    return certificateStoreType;
  }

  public String getCertificateStoreType(IBatchContext bc) {
    return certificateStoreType.getValue(bc);
  }

  @Override
  public String getCertificateStoreType() {
    return certificateStoreType.getFixedValue();
  }

  public void setCertificateStoreType(String type) {
    certificateStoreType.setFixedValue(type);
  }

  public RelativeLocationMultiValue getPrivateStorePathObj() {
    return privateStorePath;
  }

  /**
   * Context variant builds a new RelativeLocation through createRelativeLocation, whereas the
   * no-argument variant returns the stored one.
   */
  public RelativeLocation getPrivateStorePath(IBatchContext bc) {
    if (keyStoreContainsKeys) {
      return getCertificateStorePath(bc);
    }
    return privateStorePath.createRelativeLocation(bc);
  }

  public RelativeLocation getPrivateStorePath() {
    if (keyStoreContainsKeys) {
      return getCertificateStorePath();
    }
    return privateStorePath.getRelativeLocation();
  }

  public void setPrivateStorePath(RelativeLocation path) {
    privateStorePath.setRelativeLocation(path);
  }

  public RelativeLocationMultiValue getPublicStorePathObj() {
    return publicStorePath;
  }

  /**
   * Follows the same rule as getPrivateStorePath: the certificate store path wins while
   * keyStoreContainsKeys is true.
   */
  public RelativeLocation getPublicStorePath(IBatchContext bc) {
    if (keyStoreContainsKeys) {
      return getCertificateStorePath(bc);
    }
    return publicStorePath.createRelativeLocation(bc);
  }

  public RelativeLocation getPublicStorePath() {
    if (keyStoreContainsKeys) {
      return getCertificateStorePath();
    }
    return publicStorePath.getRelativeLocation();
  }

  public void setPublicStorePath(RelativeLocation path) {
    publicStorePath.setRelativeLocation(path);
  }

  public RelativeLocationMultiValue getCertificateStorePathObj() {
    return certificateStorePath;
  }

  public RelativeLocation getCertificateStorePath(IBatchContext bc) {
    return certificateStorePath.createRelativeLocation(bc);
  }

  @Override
  public RelativeLocation getCertificateStorePath() {
    return certificateStorePath.getRelativeLocation();
  }

  public void setCertificateStorePath(RelativeLocation path) {
    certificateStorePath.setRelativeLocation(path);
  }

  public MultiValue getPublicStorePasswordObj() {
    return publicStorePassword;
  }

  /**
   * Store passwords follow the redirection rule, but key aliases and key passwords further down
   * never redirect, since they name entries inside whichever store is in use.
   */
  public String getPublicStorePassword(IBatchContext bc) {
    if (keyStoreContainsKeys) {
      return getCertificateStorePassword(bc);
    }
    return publicStorePassword.getValue(bc);
  }

  public String getPublicStorePassword() {
    if (keyStoreContainsKeys) {
      return getCertificateStorePassword();
    }
    return publicStorePassword.getFixedValue();
  }

  public void setPublicStorePassword(String password) {
    publicStorePassword.setFixedValue(password);
  }

  public MultiValue getPrivateStorePasswordObj() {
    return privateStorePassword;
  }

  public String getPrivateStorePassword(IBatchContext bc) {
    if (keyStoreContainsKeys) {
      return getCertificateStorePassword(bc);
    }
    return privateStorePassword.getValue(bc);
  }

  public String getPrivateStorePassword() {
    if (keyStoreContainsKeys) {
      return getCertificateStorePassword();
    }
    return privateStorePassword.getFixedValue();
  }

  public void setPrivateStorePassword(String password) {
    privateStorePassword.setFixedValue(password);
  }

  public MultiValue getCertificateStorePasswordObj() {
    return certificateStorePassword;
  }

  public String getCertificateStorePassword(IBatchContext bc) {
    return certificateStorePassword.getValue(bc);
  }

  @Override
  public String getCertificateStorePassword() {
    return certificateStorePassword.getFixedValue();
  }

  public void setCertificateStorePassword(String password) {
    certificateStorePassword.setFixedValue(password);
  }

  public MultiValue getPrivateKeyAliasObj() {
    return privateKeyAlias;
  }

  public String getPrivateKeyAlias(IBatchContext bc) {
    return privateKeyAlias.getValue(bc);
  }

  public String getPrivateKeyAlias() {
    return privateKeyAlias.getFixedValue();
  }

  public void setPrivateKeyAlias(String alias) {
    privateKeyAlias.setFixedValue(alias);
  }

  public MultiValue getPrivateKeyPasswordObj() {
    return privateKeyPassword;
  }

  public String getPrivateKeyPassword(IBatchContext bc) {
    return privateKeyPassword.getValue(bc);
  }

  public String getPrivateKeyPassword() {
    return privateKeyPassword.getFixedValue();
  }

  public void setPrivateKeyPassword(String password) {
    privateKeyPassword.setFixedValue(password);
  }

  public MultiValue getPublicKeyAliasObj() {
    return publicKeyAlias;
  }

  public String getPublicKeyAlias(IBatchContext bc) {
    return publicKeyAlias.getValue(bc);
  }

  public String getPublicKeyAlias() {
    return publicKeyAlias.getFixedValue();
  }

  public void setPublicKeyAlias(String alias) {
    publicKeyAlias.setFixedValue(alias);
  }

  public MultiValue getPublicKeyPasswordObj() {
    return publicKeyPassword;
  }

  public String getPublicKeyPassword(IBatchContext bc) {
    return publicKeyPassword.getValue(bc);
  }

  public String getPublicKeyPassword() {
    return publicKeyPassword.getFixedValue();
  }

  public void setPublicKeyPassword(String password) {
    publicKeyPassword.setFixedValue(password);
  }

  public MultiValue getCertificateAliasObj() {
    return certificateAlias;
  }

  public String getCertificateAlias(IBatchContext bc) {
    return certificateAlias.getValue(bc);
  }

  @Override
  public String getCertificateAlias() {
    // Guarded against a null holder, unlike the other fixed-value getters, so this returns null
    // rather than throwing when the holder is absent.
    String ret = null;
    if (certificateAlias != null) {
      ret = certificateAlias.getFixedValue();
    }
    return ret;
  }

  public void setCertificateAlias(String alias) {
    certificateAlias.setFixedValue(alias);
  }

  public boolean getKeyStoreContainsKeys() {
    return keyStoreContainsKeys;
  }

  /**
   * Only flips the flag; the separate private and public values stay stored and become visible
   * again when the flag is cleared.
   */
  public void setKeyStoreContainsKeys(boolean bool) {
    keyStoreContainsKeys = bool;
  }

  @Override
  public Component createControl() {
    // Each call builds a new editor panel bound to this object.
    return new KeyStorePanel(this);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    // A null name is stored as an empty string, so getName and toString never yield null from a
    // set name.
    if (name != null) {
      this.name = name;
    } else {
      this.name = "";
    }
  }

  @Override
  public boolean isReady() {
    // Ready when either the certificate store or the private store is ready; false only when both
    // checks fail.
    if (!isCertificateReady() && !isPrivateStoreReady()) {
      return false;
    }
    return true;
  }

  private boolean isCertificateReady() {
    // Passes a null batch context, so the checks run on the values without a context.
    return isCertificateReady(null);
  }

  private boolean isCertificateReady(IBatchContext bc) {
    // Requires a non-empty resolved store type and a store path that exists for the context; a
    // null holder also counts as not ready.
    if (certificateStoreType == null || !StringUtil.hasContent(getCertificateStoreType(bc)) || certificateStorePath == null ||
        !certificateStorePath.exists(bc)) {
      return false;
    }
    return true;
  }

  private boolean isPrivateStoreReady() {
    return isPrivateStoreReady(null);
  }

  private boolean isPrivateStoreReady(IBatchContext bc) {
    // getPrivateStoreType(bc) is used here, so with shared keys this check is effectively the
    // certificate store check.
    if (privateStoreType == null || !StringUtil.hasContent(getPrivateStoreType(bc)) || privateStorePath == null ||
        !privateStorePath.exists(bc)) {
      return false;
    }
    return true;
  }

  @Override
  public boolean isSSLReady(Object context) {
    // Any context that is not an IBatchContext, including null, is treated as no context.
    IBatchContext bc = null;
    if (context instanceof IBatchContext) {
      bc = (IBatchContext) context;
    }

    boolean ret, hasCertificatePassword;
    ret = isCertificateReady(bc);
    // Checks only that the password holder object exists, not that it holds a value.
    hasCertificatePassword = certificateStorePassword != null;
    if (ret && hasCertificatePassword) {
      return true;
    }
    return false;
  }

  @Override
  public void setParentBranch(Branch parent) {
    this.parentBranch = parent;
  }

  @Override
  public Branch getParentBranch() {
    return this.parentBranch;
  }

  @Override
  public boolean getIsReferenced() {
    return this.isReferenced;
  }

  @Override
  public void setIsReferenced(boolean referenced) {
    this.isReferenced = referenced;
  }

  @Override
  public String getKeyValue(char key) {
    // No key values are provided for any character.
    return null;
  }

  @Override
  public Object getSpecific() {
    return null;
  }

  @Override
  public boolean setFileAliasing(boolean aliasing) {
    // Aliasing is never enabled; the request is declined by returning false.
    return false; // no aliasing
  }

  public boolean referencesSameCertificateAs(KeyStoreData other) {
    // Compares only the four certificate settings; name, private and public stores and the
    // shared-store flag are ignored, and a null argument gives false.
    if (other != null) {
      if (Util.equals(certificateStoreType, other.certificateStoreType) && Util.equals(certificateStorePath, other.certificateStorePath) &&
          Util.equals(certificateStorePassword, other.certificateStorePassword) && Util.equals(certificateAlias, other.certificateAlias)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return (STR_KEY_STORE2 + " " + getName());
  }

  public static KeyStoreData readFrom(SerializationInput in, Branch parentBranch) throws IOException, ClassNotFoundException {
    // Header layout must match writeOn: class marker, byte version, class name, body, end marker.
    in.startClass(); // Our class identifier
    int version = in.readByteVersion(); // Reads first byte to determine version
    // Only header versions 1 and 2 are accepted; writeOn always writes 2.
    if (version != 1 && version != 2) {
      throw new UnsupportedVersion(version);
    }
    String className = in.readClassName();
    if (version == 1) {
      className = NL_NEW_CLASS_NAME;
    }

    // The class is loaded by the name read from the stream, so a subclass name written by writeOn
    // is rebuilt as that subclass; a missing class raises ClassNotFoundException to the caller.
    Class<?> current = Class.forName(className);
    KeyStoreData data = null;
    try {
      // Requires a public no-argument constructor; reflection failures are logged and rethrown as
      // IOException carrying only the message.
      data = (KeyStoreData) current.newInstance();
    } catch (InstantiationException e) {
      AppLogger.logException(e);
      throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
      AppLogger.logException(e);
      throw new IOException(e.getMessage());
    }

    // Parent branch is attached before the body is read, so owner-relative objects created during
    // readExternal already find their branch.
    data.setParentBranch(parentBranch);
    data.readExternal(in);
    in.endClass();
    return data;
  }

  public final void writeOn(SerializationOutput out) throws IOException {
    // Writes header version 2 so readFrom takes the stored class name as is; final so subclasses
    // can only change the body through writeExternal.
    out.startClass(this);         // Our class identifier
    out.writeByteVersion(2);      // Writes the class header version as the first byte
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  /**
   * Reads body versions 1 to 9. Versions 2 to 9 enter the switch at their own case and fall
   * through every older case, each of which reads its part only when the version guards allow. For
   * example, version 7 reads data source count and names, save flags, key passwords, aliases,
   * store passwords, types and paths, skips cases 6 and 4 by their guards, then reads
   * keyStoreContainsKeys, name and the legacy flags.
   */
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    if (version < 1 || version > VERSION) {
      throw new UnsupportedVersion(version);
    }

    RelativeLocation loc;

    // Save flags default to false, so in versions 8 and 9, where no save flags are read, every
    // legacy password string is skipped.
    boolean savePrivateStorePassword = false,
        savePublicStorePassword = false,
        saveCertificateStorePassword = false,
        savePrivateKeyPassword = false,
        savePublicKeyPassword = false;
    // Reset before reading so versions older than 5, which never store the flag, load as separate
    // stores instead of keeping the constructor default of true.
    keyStoreContainsKeys = false;
    String password, storeType, path, alias;

    //the following code uses switch-cases fall-through semantics to
    //  consecutively drop read-in version specific variables
    switch (version) {
      // Version 1 stores a single set of store values; after reading, the public and certificate
      // fields point at the same MultiValue objects as the private ones, so a later change through
      // any one setter changes all three.
      case 1: //a single store shared by private, public and certificate
        savePrivateStorePassword = in.readBoolean("savePrivateStorePassword");
        savePublicStorePassword = savePrivateStorePassword;
        saveCertificateStorePassword = savePrivateStorePassword;
        savePrivateKeyPassword = in.readBoolean("savePrivateKeyPassword");
        savePublicKeyPassword = in.readBoolean("savePublicKeyPassword");

        // The last directory is read only to advance the stream and is discarded.
        if (in.readBoolean("writeLastDirectory")) {
          in.readUTF("lastDirectory");
        }
        if (in.readBoolean("writePrivateStoreType")) {
          storeType = in.readUTF("privateStoreType");
          privateStoreType.setFixedValue(storeType);
          publicStoreType = privateStoreType;
          certificateStoreType = privateStoreType;
        }
        if (in.readBoolean("writePrivateStorePath")) {
          path = in.readUTF("privateStorePath");
          BaseFile bf = new BaseFile(new File(path));
          loc = new RelativeLocation(bf, this);
          privateStorePath.setRelativeLocation(loc);
          publicStorePath = privateStorePath;
          certificateStorePath = privateStorePath;
        }
        // A legacy password is read only when both the stream flag and its save flag are true.
        if (in.readBoolean("writePrivateStorePassword") && savePrivateStorePassword) {
          password = in.readEncryptedString("privateStorePassword");
          privateStorePassword.setFixedValue(password);
          publicStorePassword = privateStorePassword;
          certificateStorePassword = privateStorePassword;
        }
        if (in.readBoolean("writePrivateKeyAlias")) {
          alias = in.readUTF("privateKeyAlias");
          privateKeyAlias.setFixedValue(alias);
        }
        if (in.readBoolean("writePrivateKeyPassword") && savePrivateKeyPassword) {
          password = in.readEncryptedString("privateKeyPassword");
          privateKeyPassword.setFixedValue(password);
        }
        if (in.readBoolean("writePublicKeyAlias")) {
          alias = in.readUTF("publicKeyAlias");
          publicKeyAlias.setFixedValue(alias);
        }
        if (in.readBoolean("writePublicKeyPassword") && savePublicKeyPassword) {
          password = in.readEncryptedString("publicKeyPassword");
          publicKeyPassword.setFixedValue(password);
        }
        if (in.readBoolean("writeCertificateAlias")) {
          alias = in.readUTF("certificateAlias");
          certificateAlias.setFixedValue(alias);
        }
        break;
      // Version 9 adds data source names as a list read by FileUtil, replacing the
      // count-plus-names form handled under case 7.
      case VERSION:
        dataSourceNames = new Vector<String>();
        FileUtil.readUTF(in, "dataSourceName", dataSourceNames);
      // Version 8 moved the five passwords to the front; the matching reads under case 7 are
      // guarded by version < 8 so each password holder is read once.
      case 8: //added multi-value passwords
        if (in.readBoolean("privateKeyPassword"))
          privateKeyPassword = MultiValue.readFrom(in, this);
        if (in.readBoolean("publicKeyPassword"))
          publicKeyPassword = MultiValue.readFrom(in, this);
        if (in.readBoolean("privateStorePassword"))
          privateStorePassword = MultiValue.readFrom(in, this);
        if (in.readBoolean("publicStorePassword"))
          publicStorePassword = MultiValue.readFrom(in, this);
        if (in.readBoolean("certificateStorePassword"))
          certificateStorePassword = MultiValue.readFrom(in, this);
      // Version 7 writes every setting as a complete MultiValue, each preceded by a presence flag;
      // an absent one keeps the constructor default.
      case 7: //data source on keyStoreData
        // Versions 7 and 8 store the data source names as an explicit count followed by that many
        // strings.
        if (version < VERSION) {
          int dsSize = in.readInt("dataSourceNamesSize");
          dataSourceNames = new Vector<String>();
          for (int i = 00; i < dsSize; i++) {
            String dataSourceName = FileUtil.readUTF(in, "dataSourceName");
            dataSourceNames.add(dataSourceName);
          }
        }
        // Version 7 still carries the save flags and places the key passwords before the aliases,
        // so this order must stay as is to read those files.
        if (version < 8) {
          savePrivateStorePassword = in.readBoolean("savePrivateStorePassword");
          savePublicStorePassword = in.readBoolean("savePublicStorePassword");
          saveCertificateStorePassword = in.readBoolean("saveCertificateStorePassword");
          savePrivateKeyPassword = in.readBoolean("savePrivateKeyPassword");
          savePublicKeyPassword = in.readBoolean("savePublicKeyPassword");

          if (in.readBoolean("privateKeyPassword"))
            privateKeyPassword = MultiValue.readFrom(in, this);
          if (in.readBoolean("publicKeyPassword"))
            publicKeyPassword = MultiValue.readFrom(in, this);
        }
        if (in.readBoolean("privateKeyAlias"))
          privateKeyAlias = MultiValue.readFrom(in, this);
        if (in.readBoolean("publicKeyAlias"))
          publicKeyAlias = MultiValue.readFrom(in, this);
        if (in.readBoolean("certificateAlias"))
          certificateAlias = MultiValue.readFrom(in, this);
        // In version 7 the store passwords come after the aliases rather than first.
        if (version < 8) {
          if (in.readBoolean("privateStorePassword"))
            privateStorePassword = MultiValue.readFrom(in, this);
          if (in.readBoolean("publicStorePassword"))
            publicStorePassword = MultiValue.readFrom(in, this);
          if (in.readBoolean("certificateStorePassword"))
            certificateStorePassword = MultiValue.readFrom(in, this);
        }
        if (in.readBoolean("privateStoreType"))
          privateStoreType = MultiValue.readFrom(in, this);
        if (in.readBoolean("publicStoreType"))
          publicStoreType = MultiValue.readFrom(in, this);
        if (in.readBoolean("certificateStoreType"))
          certificateStoreType = MultiValue.readFrom(in, this);
        // Paths are read as whole RelativeLocationMultiValue objects and cast, replacing the field
        // objects created in the initializer.
        if (in.readBoolean("privateStorePath"))
          privateStorePath = (RelativeLocationMultiValue) RelativeLocationMultiValue.readFrom(in, this);
        if (in.readBoolean("publicStorePath"))
          publicStorePath = (RelativeLocationMultiValue) RelativeLocationMultiValue.readFrom(in, this);
        if (in.readBoolean("certificateStorePath"))
          certificateStorePath = (RelativeLocationMultiValue) RelativeLocationMultiValue.readFrom(in, this);
      case 6://merged certStore and keyStore
        // Version 6 stores only RelativeLocation objects, which are set into the existing path
        // holders rather than replacing them.
        if (version < 7) {
          if (in.readBoolean("privateStorePath")) {
            loc = RelativeLocation.readFrom(in, this);
            privateStorePath.setRelativeLocation(loc);
          }
          if (in.readBoolean("publicStorePath")) {
            loc = RelativeLocation.readFrom(in, this);
            publicStorePath.setRelativeLocation(loc);
          }
          if (in.readBoolean("certificateStorePath")) {
            loc = RelativeLocation.readFrom(in, this);
            certificateStorePath.setRelativeLocation(loc);
          }
        }
      case 5: //added keyStoreContainsKeys
        // The extra true argument matches the one passed by writeExternal for this same field.
        keyStoreContainsKeys = in.readBoolean("keyStoreContainsKeys", true);
      case 4:
        // Versions 4 and 5 store paths through FileUtil's file adaptor format, each behind its own
        // presence flag.
        if (version < 6) {
          if (in.readBoolean("privateStorePath")) {
            loc = FileUtil.readFileAdaptor(in, this);
            privateStorePath.setRelativeLocation(loc);
          }
          if (in.readBoolean("publicStorePath")) {
            loc = FileUtil.readFileAdaptor(in, this);
            publicStorePath.setRelativeLocation(loc);
          }
          if (in.readBoolean("certificateStorePath")) {
            loc = FileUtil.readFileAdaptor(in, this);
            certificateStorePath.setRelativeLocation(loc);
          }
        }
      case 3:
        // Every version from 3 up reads the name here, after all newer fields; version 2 leaves
        // the name unset.
        name = in.readUTF("name");
      case 2:
        // Versions 2 to 6 keep the save flags here; version 7 read them earlier, and versions 8
        // and 9 leave them false.
        if (version < 7) {
          savePrivateStorePassword = in.readBoolean("savePrivateStorePassword");
          savePublicStorePassword = in.readBoolean("savePublicStorePassword");
          saveCertificateStorePassword = in.readBoolean("saveCertificateStorePassword");
          savePrivateKeyPassword = in.readBoolean("savePrivateKeyPassword");
          savePublicKeyPassword = in.readBoolean("savePublicKeyPassword");
        }

        // The legacy block is read for versions 2 to 9; writeExternal writes all of its flags as
        // false, so in current files none of the guarded fields follow.
        if (in.readBoolean("writeLastDirectory")) {
          in.readUTF("lastDirectory");
        }
        if (in.readBoolean("writePrivateStoreType")) {
          storeType = in.readUTF("privateStoreType");
          privateStoreType.setFixedValue(storeType);
        }
        if (in.readBoolean("writePublicStoreType")) {
          storeType = in.readUTF("publicStoreType");
          publicStoreType.setFixedValue(storeType);
        }
        if (in.readBoolean("writeCertificateStoreType")) {
          storeType = in.readUTF("certificateStoreType");
          certificateStoreType.setFixedValue(storeType);
        }
        // Legacy paths are plain strings, wrapped into a BaseFile and RelativeLocation owned by
        // this object.
        if (in.readBoolean("writePrivateStorePath")) {
          path = in.readUTF("privateStorePath");
          BaseFile bf = new BaseFile(new File(path));
          loc = new RelativeLocation(bf, this);
          privateStorePath.setRelativeLocation(loc);
        }
        if (in.readBoolean("writePublicStorePath")) {
          path = in.readUTF("publicStorePath");
          BaseFile bf = new BaseFile(new File(path));
          loc = new RelativeLocation(bf, this);
          publicStorePath.setRelativeLocation(loc);
        }
        if (in.readBoolean("writeCertificateStorePath")) {
          path = in.readUTF("certificateStorePath");
          BaseFile bf = new BaseFile(new File(path));
          loc = new RelativeLocation(bf, this);
          certificateStorePath.setRelativeLocation(loc);
        }

        if (in.readBoolean("writePrivateStorePassword") && savePrivateStorePassword) {
          password = in.readEncryptedString("privateStorePassword");
          privateStorePassword.setFixedValue(password);
        }
        if (in.readBoolean("writePublicStorePassword") && savePublicStorePassword) {
          password = in.readEncryptedString("publicStorePassword");
          publicStorePassword.setFixedValue(password);
        }
        if (in.readBoolean("writeCertificateStorePassword") && saveCertificateStorePassword) {
          password = in.readEncryptedString("certificateStorePassword");
          certificateStorePassword.setFixedValue(password);
        }
        if (in.readBoolean("writePrivateKeyAlias")) {
          alias = in.readUTF("privateKeyAlias");
          privateKeyAlias.setFixedValue(alias);
        }
        if (in.readBoolean("writePrivateKeyPassword") && savePrivateKeyPassword) {
          password = in.readEncryptedString("privateKeyPassword");
          privateKeyPassword.setFixedValue(password);
        }
        if (in.readBoolean("writePublicKeyAlias")) {
          alias = in.readUTF("publicKeyAlias");
          publicKeyAlias.setFixedValue(alias);
        }
        if (in.readBoolean("writePublicKeyPassword") && savePublicKeyPassword) {
          password = in.readEncryptedString("publicKeyPassword");
          publicKeyPassword.setFixedValue(password);
        }
        if (in.readBoolean("writeCertificateAlias")) {
          alias = in.readUTF("certificateAlias");
          // Recreates the holder if it is null before setting the fixed value, without this object
          // as its owner.
          if (certificateAlias == null) {
            certificateAlias = new MultiValue();
          }
          certificateAlias.setFixedValue(alias);
        }
        break;
      default:
        // Unreachable for versions outside 1 to VERSION, which the check above already rejects;
        // kept as the guard for any version without a case.
        throw new UnsupportedVersion(version);
    }
  }

  protected void writeExternal(SerializationOutput out) throws IOException {
    // Field order must mirror the version 9 path through readExternal: data source names, five
    // passwords, three aliases, three types, three paths, the shared-store flag, the name, then
    // the fifteen legacy flags.
    out.writeIntVersion(VERSION);

    FileUtil.writeUTF(out, dataSourceNames, "dataSourceName");

    // Each setting is preceded by a presence flag, so a null field is written as false alone and
    // readExternal then keeps its own default.
    if (privateKeyPassword == null)
      out.writeBoolean(false, "privateKeyPassword");
    else {
      out.writeBoolean(true, "privateKeyPassword");
      privateKeyPassword.writeOn(out);
    }
    if (publicKeyPassword == null)
      out.writeBoolean(false, "publicKeyPassword");
    else {
      out.writeBoolean(true, "publicKeyPassword");
      publicKeyPassword.writeOn(out);
    }
    if (privateStorePassword == null)
      out.writeBoolean(false, "privateStorePassword");
    else {
      out.writeBoolean(true, "privateStorePassword");
      privateStorePassword.writeOn(out);
    }
    if (publicStorePassword == null)
      out.writeBoolean(false, "publicStorePassword");
    else {
      out.writeBoolean(true, "publicStorePassword");
      publicStorePassword.writeOn(out);
    }
    if (certificateStorePassword == null)
      out.writeBoolean(false, "certificateStorePassword");
    else {
      out.writeBoolean(true, "certificateStorePassword");
      certificateStorePassword.writeOn(out);
    }
    if (privateKeyAlias == null)
      out.writeBoolean(false, "privateKeyAlias");
    else {
      out.writeBoolean(true, "privateKeyAlias");
      privateKeyAlias.writeOn(out);
    }
    if (publicKeyAlias == null)
      out.writeBoolean(false, "publicKeyAlias");
    else {
      out.writeBoolean(true, "publicKeyAlias");
      publicKeyAlias.writeOn(out);
    }
    if (certificateAlias == null)
      out.writeBoolean(false, "certificateAlias");
    else {
      out.writeBoolean(true, "certificateAlias");
      certificateAlias.writeOn(out);
    }
    if (privateStoreType == null)
      out.writeBoolean(false, "privateStoreType");
    else {
      out.writeBoolean(true, "privateStoreType");
      privateStoreType.writeOn(out);
    }
    if (publicStoreType == null)
      out.writeBoolean(false, "publicStoreType");
    else {
      out.writeBoolean(true, "publicStoreType");
      publicStoreType.writeOn(out);
    }
    if (certificateStoreType == null)
      out.writeBoolean(false, "certificateStoreType");
    else {
      out.writeBoolean(true, "certificateStoreType");
      certificateStoreType.writeOn(out);
    }
    if (privateStorePath == null)
      out.writeBoolean(false, "privateStorePath");
    else {
      out.writeBoolean(true, "privateStorePath");
      privateStorePath.writeOn(out);
    }
    if (publicStorePath == null)
      out.writeBoolean(false, "publicStorePath");
    else {
      out.writeBoolean(true, "publicStorePath");
      publicStorePath.writeOn(out);
    }
    if (certificateStorePath == null)
      out.writeBoolean(false, "certificateStorePath");
    else {
      out.writeBoolean(true, "certificateStorePath");
      certificateStorePath.writeOn(out);
    }

    // The flag is written after the paths because readExternal picks it up in case 5, which
    // follows cases 7 and 6.
    out.writeBoolean(keyStoreContainsKeys, "keyStoreContainsKeys", true);
    out.writeUTF(name, "name");

    //the legacy flags are always written as false so that
    // readers of the older formats skip the old fields
    out.writeBoolean(false, "writeLastDirectory");
    out.writeBoolean(false, "writePrivateStoreType");
    out.writeBoolean(false, "writePublicStoreType");
    out.writeBoolean(false, "writeCertificateStoreType");
    out.writeBoolean(false, "writePrivateStorePath");
    out.writeBoolean(false, "writePublicStorePath");
    out.writeBoolean(false, "writeCertificateStorePath");
    out.writeBoolean(false, "writePrivateStorePassword");
    out.writeBoolean(false, "writePublicStorePassword");
    out.writeBoolean(false, "writeCertificateStorePassword");
    out.writeBoolean(false, "writePrivateKeyAlias");
    out.writeBoolean(false, "writePrivateKeyPassword");
    out.writeBoolean(false, "writePublicKeyAlias");
    out.writeBoolean(false, "writePublicKeyPassword");
    out.writeBoolean(false, "writeCertificateAlias");
  }

  /**
   * Produces a KeyStore element holding a Certificate element and a PrivateKey element; a null
   * certificate or private path holder is written as an empty file attribute.
   */
  public void writeXML(Writer out, WriteContext wc) throws IOException {
    out.write(NL_KEY_STORE1);
    out.write(XMLUtil.getAttribute(NL_NAME, getName()));
    out.write(">");

    out.write(NL_CERTIFICATE);
    String storePath = "";
    if (certificateStorePath != null) {
      storePath = certificateStorePath.getRelativeLocation().getPath();
    }
    out.write(XMLUtil.getAttribute(NL_KEY_STORE_FILE, storePath));
    out.write(XMLUtil.getAttribute(NL_KEY_STORE_TYPE, certificateStoreType.getFixedValue()));
    out.write(XMLUtil.getAttribute(NL_ALIAS, certificateAlias.getFixedValue()));
    out.write("/>");

    out.write(NL_PRIVATE_KEY);
    // When the keys share the certificate store, only the flag and alias are written for the
    // private key and its file and type attributes are left out.
    out.write(XMLUtil.getAttribute(NL_USE_SAME_KEY_STORE, keyStoreContainsKeys));
    if (!keyStoreContainsKeys) {
      storePath = "";
      if (privateStorePath != null) {
        storePath = privateStorePath.getRelativeLocation().getPath();
      }
      out.write(XMLUtil.getAttribute(NL_KEY_STORE_FILE, storePath));
      out.write(XMLUtil.getAttribute(NL_KEY_STORE_TYPE, privateStoreType.getFixedValue()));
    }
    out.write(XMLUtil.getAttribute(NL_ALIAS, privateKeyAlias.getFixedValue()));
    out.write("/>");

    out.write(NL_KEY_STORE2);
  }

  public final Vector<String> getDataSourceNames() {
    return dataSourceNames;
  }

  /**
   * Clears first, then copies each non-empty name in order; null leaves the list empty.
   */
  public final void setDataSourceNames(Vector<String> names) {
    dataSourceNames.clear();
    if (names != null) {
      for (String name : names) {
        addDataSourceName(name);
      }
    }
  }

  /**
   * Replaces the list with at most one entry; an empty or null name leaves the list empty.
   */
  public final void setDataSourceName(String dataSourceName) {
    dataSourceNames.clear();
    addDataSourceName(dataSourceName);
  }

  private void addDataSourceName(String dataSourceName) {
    if (StringUtil.hasContent(dataSourceName)) {
      dataSourceNames.add(dataSourceName);
    }
  }

  /**
   * True only when the owning branch reports at least one name; a missing owner gives null and so
   * false.
   */
  public final boolean isDataSourceAvailable() {
    SortedSet<String> sources = getDataSources();
    if (sources != null && !sources.isEmpty()) {
      return true;
    }
    return false;
  }

  public final SortedSet<String> getDataSources() {
    SortedSet<String> result = null;
    // The owner is found through BranchUtil from this object, so it depends on the parent branch
    // set by setParentBranch or readFrom.
    DataSourceOwner owner = (DataSourceOwner) BranchUtil.getBranch(this, DataSourceOwner.class);
    if (owner != null) {
      result = owner.getDataSourceNames(this);
    }

    return result;
  }

  public final DataSource getDataSource(String sourceName) {
    DataSourceOwner owner = (DataSourceOwner) BranchUtil.getBranch(this, DataSourceOwner.class);
    if (owner != null) {
      // Resolution is delegated to the owner; with no owner the result is null.
      return owner.resolveDataSource(sourceName);
    }
    return null;
  }

  public boolean canAcceptDataSource() {
    return true;
  }

  public final String getDataSourceName() {
    String dataSourceName = null;
    // Only the first stored name counts as this key store's data source.
    if (dataSourceNames.size() > 0) {
      dataSourceName = dataSourceNames.elementAt(0);
    }
    return dataSourceName;
  }

  // Registers this key store's data source with the batch context when any of its values use it.
  @Override
  public final void addDataSources(TopBatchContext tbc) {
    // Adds the source only when a name is set, some setting uses one of its columns, and the owner
    // resolves the name; otherwise the batch context is left unchanged.
    if (StringUtil.hasContent(getDataSourceName()) && isUsingDataSource()) {
      String dsName = getDataSourceName();
      DataSource source = getDataSource(dsName);
      if (source != null)
        tbc.addDataSource(source);
    }
  }

  public boolean directlyUsesDataSource(String name) {
    boolean ret = false;
    String dataSourceName = getDataSourceName();
    // A null stored name never matches, even when the argument is null.
    if (dataSourceName != null)
      ret = dataSourceName.equals(name);
    return ret;
  }

  @Override
  public void acceptVisitor(DataSourceUserVisitor visitor) {
  }

  public void addReferencedColumnNames(Set<String> columnNames) {
  }

  @Override
  public void dataSourceNameChanged(String oldName, String newName) {
    // this method is broadcasted, rename only if no data source is still found under the old name
    for (int i = 0; i < dataSourceNames.size(); i++) {
      String dataSourceName = dataSourceNames.elementAt(i);
      // For example, with names [a, b] and a rename from b to c, b is replaced only if
      // getDataSource(b) now returns null.
      if (StringUtil.equals(oldName, dataSourceName) && getDataSource(oldName) == null) {
        dataSourceNames.setElementAt(newName, i);
      }
    }
  }

  /**
   * Returns a sorted set of the first data source's non-null column names, or null when the source
   * or its column collection is missing; an empty collection gives an empty set.
   */
  public Set<String> getDataSourceColumnsSet() {
    DataSource ds = getDataSource(getDataSourceName());
    Set<String> columnsSet = null;
    if (ds != null && ds != null) {
      Collection<String> c = ds.getColumnNames();
      if (c != null) {
        columnsSet = new TreeSet<String>();
        for (String name : c) {
          if (name != null) {
            columnsSet.add(name);
          }
        }
        return columnsSet;
      }
    }

    return columnsSet;
  }

  public boolean isUsingDataSource() {
    // A null column set, from a missing source or missing columns, makes the result false.
    Set<String> columnsSet = getDataSourceColumnsSet();
    return isUsingDataSource(columnsSet);
  }

  public boolean isUsingDataSource(Set<String> columns) {
    if (columns == null)
      return false;

    // Checks all fourteen settings, so a column used by any one of them, even a redirected private
    // or public value, counts as use.
    if (privateStoreType.isUsingDataSource(columns) || publicStoreType.isUsingDataSource(columns) ||
        certificateStoreType.isUsingDataSource(columns) || privateStorePath.isUsingDataSource(columns) ||
        publicStorePath.isUsingDataSource(columns) || certificateStorePath.isUsingDataSource(columns) ||
        privateStorePassword.isUsingDataSource(columns) || publicStorePassword.isUsingDataSource(columns) ||
        certificateStorePassword.isUsingDataSource(columns) || privateKeyAlias.isUsingDataSource(columns) ||
        publicKeyAlias.isUsingDataSource(columns) || certificateAlias.isUsingDataSource(columns) ||
        publicKeyPassword.isUsingDataSource(columns) || privateKeyPassword.isUsingDataSource(columns)) {

      return true;
    }
    return false;
  }

  public void accept(ResourceVisitor visitor) {
    // Visits the three path holders, skipping nulls; after a version 1 read they are one shared
    // object, which is then visited three times.
    if (privateStorePath != null) {
      privateStorePath.accept(visitor);
    }

    if (publicStorePath != null) {
      publicStorePath.accept(visitor);
    }

    if (certificateStorePath != null) {
      certificateStorePath.accept(visitor);
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof KeyStoreData) {
      KeyStoreData o = (KeyStoreData) obj;
      // Compares every setting, the shared-store flag and the data source names, but not name,
      // parent branch or the referenced flag, so two key stores with different names but identical
      // settings are equal.
      if (Util.equals(privateStoreType, o.privateStoreType) &&
          Util.equals(publicStoreType, o.publicStoreType) &&
          Util.equals(certificateStoreType, o.certificateStoreType) &&
          Util.equals(privateStorePath, o.privateStorePath) &&
          Util.equals(publicStorePath, o.publicStorePath) &&
          Util.equals(certificateStorePath, o.certificateStorePath) &&
          Util.equals(privateStorePath, o.privateStorePath) &&
          Util.equals(publicStorePath, o.publicStorePath) &&
          Util.equals(privateStorePassword, o.privateStorePassword) &&
          Util.equals(publicStorePassword, o.publicStorePassword) &&
          Util.equals(certificateStorePassword, o.certificateStorePassword) &&
          Util.equals(privateKeyAlias, o.privateKeyAlias) &&
          Util.equals(privateKeyPassword, o.privateKeyPassword) &&
          Util.equals(publicKeyAlias, o.publicKeyAlias) &&
          Util.equals(publicKeyAlias, o.publicKeyAlias) &&
          Util.equals(publicKeyPassword, o.publicKeyPassword) &&
          Util.equals(certificateAlias, o.certificateAlias) &&
          keyStoreContainsKeys == o.keyStoreContainsKeys && Util.equals(dataSourceNames, o.dataSourceNames)) {

        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  public IToolInput getToolInput() {
    // Each call wraps this object in a new ToolInputWrapper.
    return new ToolInputWrapper(this);
  }

}
