/*
 * Encrypts and decrypts XML elements with a symmetric key through the Apache XML Security
 * XMLCipher. The key comes from the inherited keySource: a pass phrase, the user key, a secret key
 * held in a key store, or a newly generated key. getEncryptionTarget resolves the key and encrypts
 * in place, and the two encrypt methods turn its result into a boolean; decryptAndReplace gets its
 * key from getDataEncryptionKey. Failures are reported to the ErrorOutputBatchContext or shown
 * through AppLogger, then returned as null or false rather than thrown. writeExternal and
 * readExternal must keep the same field order, and VERSION decides whether the user key is stored
 * encrypted.
 */
package webtool.xml.encryption;

import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.xml.security.encryption.EncryptedData;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import webtool.app.WebtoolConstants;
import webtool.errview.ExceptionError;
import webtool.errview.MiscError;
import webtool.security.KeyStoreData;
import webtool.security.KeyStoreDataProvider;
import webtool.security.SSLUtil;
import webtool.tool.ErrorOutputBatchContext;

/**
 * Base class for symmetric block encryption algorithms.
 */
public abstract class SymmetricEncryption extends Encryption {
  // internationalized strings
  private static final String STR_COULD_NOT_FIND =
    WebtoolConstants.get("could.not.find.keystore");
  /**
   * Message texts are looked up once, when the class loads, and several are shared by more than
   * one key-store failure path below.
   */
  private static final String STR_COULD_NOT_FIND2 =
    WebtoolConstants.get("could.not.find.the");
  private static final String STR_COULD_NOT_RECOVER =
    WebtoolConstants.get("could.not.recover.given");
  private static final String STR_COULD_NOT_FIND23 =
    WebtoolConstants.get("could.not.find.the2");
  private static final String STR_COULD_NOT_ENCRYPT =
    WebtoolConstants.get("could.not.encrypt.element");
  private static final String STR_DUE_INCOMPATIBLE_KEY =
    WebtoolConstants.get("due.to.incompatible.key");
  private static final String STR_COULD_NOT_FIND3 =
    WebtoolConstants.get("could.not.find.keystore2");
  private static final String STR_COULD_NOT_GET =
    WebtoolConstants.get("could.not.get.private");

  /**
   * Logged through AppLogger.firewall when keySource is outside 0 to 3; not internationalized.
   */
  private final static String NL_UNKNOWN_KEY_SOURCE = "Unknown key source.";

  /**
   * Empty default string; not internationalized.
   */
  private static final String NL_WHITESPACE = "";

  /**
   * Stream version written by writeExternal; readExternal accepts 1, 2 and 3, and only streams
   * above version 2 hold the user key in encrypted form.
   */
  private static final int VERSION = 3;

  /**
   * user-defined key for encryption
   */
  protected String userKey = "";

  /**
   * should we save the key
   */
  protected boolean saveUserKey = true;

  /**
   * pass-phrase based symmetric key for encryption
   */
  protected String passPhrase;

  public SymmetricEncryption() {}

  public SymmetricEncryption(KeyStoreDataProvider keyStoreDataProvider) {
    super(keyStoreDataProvider);
  }

  /**
   * @return String, pass phrase used for encryption
   */
  public String getPassPhrase() {
    return passPhrase;
  }

  /**
   * @param passPhrase java.lang.String
   */
  public void setPassPhrase(String passPhrase) {
    this.passPhrase = passPhrase;
  }

  public boolean getSaveUserKey() {
    return saveUserKey;
  }

  public void setSaveUserKey(boolean saveUserKey) {
    this.saveUserKey = saveUserKey;
  }

  public String getUserKey() {
    return userKey;
  }

  public void setUserKey(String userKey) {
    this.userKey = userKey;
  }


  /**
   * Generate an encryption target (private utility method).
   * The encryption target contains all of the info needed to
   * put an encrypted entity into a document.
   */
  protected EncryptionTarget getEncryptionTarget(Document doc,
                                                 Element element,
                                                 ErrorOutputBatchContext batchContext, boolean encryptContentsOnly)
    throws java.security.KeyStoreException, XMLSecurityException {

    // Built from the subclass's algorithm identifier, so that algorithm is the one applied by
    // doFinal below.
    XMLCipher cipher = XMLCipher.getInstance(getAlgorithmIdentifier());

    Key key = null;

    // key source: 0 = pass phrase, 1 = user key, 2 = key store, 3 = generated
    switch (keySource) {
      // Pass-phrase and generated keys come from getDataEncryptionKey, which reports its own
      // failures and may then return null.
      case 0:
      case 3:
        key = getDataEncryptionKey(batchContext);
        break;
      case 1:
        // The user key's bytes are used directly as key material; subclasses judge them in
        // userKeyIsValid, which isReady checks.
        key = new SecretKeySpec(getUserKeyBytes(), getJCEAlgorithmIdentifier());
        break;
      case 2:

        KeyStore keyStore = null;
        String ksType = null;

        // Looked up by the inherited keyStoreDataName; a missing entry is logged as an internal
        // fault rather than reported to the batch.
        final KeyStoreData keyStoreData = keyStoreDataProvider.getKeyStoreData(keyStoreDataName);

        if (keyStoreData == null) {
          AppLogger.firewall("Failed to obtain KeyStoreData");
          return null;
        }

        try {
          ksType = keyStoreData.getPrivateStoreType(batchContext);

          // Type, path and store password are each resolved against the batch context on every
          // call.
          keyStore = SecurityProvider.getKeyStore(keyStoreData.getPrivateStorePath(batchContext), ksType, keyStoreData.getPrivateStorePassword(batchContext));

          final String pw = keyStoreData.getPrivateKeyPassword(batchContext);

          // Without a key password the entry cannot be read, so encryption stops with a generic
          // not-found report.
          if (pw == null) {
            batchContext.report(MiscError.create(null, -1, STR_COULD_NOT_FIND2, null, null), true);
            return null;
          }

          if (keyStore == null) {
            batchContext.report(MiscError.create(null, -1, STR_COULD_NOT_FIND2,
                keyStoreData.getPrivateStorePath(batchContext).getFile
                    (new BatchVariableResolver(batchContext)).getIdentifier(), null),
                true);
            return null;
          }

          // KeyStore.getKey returns null for an absent alias, which the next check reports; any
          // key type is accepted here, unlike getDataEncryptionKey, which requires a SecretKey.
          key = keyStore.getKey(keyStoreData.getPrivateKeyAlias(batchContext), pw.toCharArray());

          if (key == null) {
            batchContext.report(MiscError.create(null, -1, STR_COULD_NOT_FIND2, null, null),
                true);
            return null;
          }
        }
        catch (KeyStoreException key_ex) {
          // If the exception came before keyStore was assigned, the message names the store type;
          // otherwise the exception itself goes to the batch report.
          if (keyStore == null) {
            AppLogger.showMessage(STR_COULD_NOT_FIND + " "
                + ksType);
          }
          else {
            batchContext.report(new ExceptionError(key_ex), true
            );
          }

          return null;
        }
        catch (FileNotFoundException file_ex) {
          batchContext.report(new ExceptionError(file_ex), true);
          return null;
        }
        catch (IOException io_ex) {
          batchContext.report(new ExceptionError(io_ex), true);
          return null;
        }
        catch (JCEException e) {
          batchContext.report(new ExceptionError(e), true);
          return null;
        }
        catch (NoSuchAlgorithmException alg_ex) {
          batchContext.report(new ExceptionError(alg_ex), true);
          return null;
        }
        catch (CertificateException cert_ex) {
          batchContext.report(new ExceptionError(cert_ex), true);
          return null;
        }
        catch (UnrecoverableKeyException unrec_ex) {
          // A wrong key password ends here, shown through AppLogger instead of the batch report.
          AppLogger.showMessage(
              STR_COULD_NOT_RECOVER);
          return null;
        }
        catch (NoSuchProviderException e) {
          batchContext.report(new ExceptionError(e), true);
          return null;
        }

        break;
      default:

        AppLogger.firewall(NL_UNKNOWN_KEY_SOURCE);
        break;
    }

    cipher.init(XMLCipher.ENCRYPT_MODE, key);
    final EncryptedData encryptedData = cipher.getEncryptedData();

    try {
      // doFinal replaces element in doc with its encrypted form, or only its children when
      // encryptContentsOnly is true, so on success the document has already changed.
      cipher.doFinal(doc, element, encryptContentsOnly);

    }
    catch (Exception exc) {
      // Provider-related failures are reported wrapped in JCEException, others as they are; either
      // way null tells the caller nothing was encrypted.
      if (JCEException.isJceRelated(exc)) {
        batchContext.report(new ExceptionError(new JCEException(exc)), true);
      }
      else
        batchContext.report(new ExceptionError(exc), true);
      return null;
    }

    // Bundles the EncryptedData, the original element and the key used, so callers such as
    // encryptElementAndReplace can inspect the key.
    return new EncryptionTarget(encryptedData, element, key);
  }

  /**
   * Encrypt the element and replace it in the document.
   */
  @Override
  public boolean encryptElementAndReplace(Document doc, Element element,
                                          ErrorOutputBatchContext batchContext)
    throws KeyStoreException {
    // Encryption and replacement already happen inside getEncryptionTarget; this method only turns
    // the outcome into a boolean, treating a target without a key as failure with a not-found
    // message.
    try {
      EncryptionTarget target = getEncryptionTarget(doc, element, batchContext, false);
      if (target == null)
        return false;
      Key key = target.getKey();
      if (key != null)
        return true;
      AppLogger.showMessage(STR_COULD_NOT_FIND23);
      return false;
    }
    catch (SecurityException se) {
      // Both security exception kinds are logged with their stack trace and shown with the
      // element's tag name and the exception message.
      AppLogger.logException(se);
      AppLogger.showMessage(STR_COULD_NOT_ENCRYPT + element.
          getTagName() + "':" + se.getMessage());
      return false;
    }
    catch (XMLSecurityException xse) {
      AppLogger.logException(xse);
      AppLogger.showMessage(STR_COULD_NOT_ENCRYPT + element.
          getTagName() + "':" + xse.getMessage());

      return false;
    }
  }

  /**
   * Encrypt content and replace.
   */
  @Override
  public boolean encryptContentAndReplace(Document doc, Element element,
                                          ErrorOutputBatchContext batchContext)
    throws KeyStoreException {
    // Same flow as encryptElementAndReplace but replaces only the element's content; the target's
    // key is not checked, and exceptions are shown as an incompatible-key message without logging.
    try {
      EncryptionTarget target = getEncryptionTarget(doc, element, batchContext, true);
      return (target != null ? true : false);
    }
    catch (SecurityException se) {
      AppLogger.showMessage(STR_COULD_NOT_ENCRYPT + element.
          getTagName() + STR_DUE_INCOMPATIBLE_KEY);

      return false;
    }
    catch (XMLSecurityException xse) {
      AppLogger.showMessage(STR_COULD_NOT_ENCRYPT + element.
          getTagName() + STR_DUE_INCOMPATIBLE_KEY);

      return false;
    }
  }

  /**
   * Decrypt and replace.
   */
  @Override
  public boolean decryptAndReplace(Document doc, Element element,
                                   ErrorOutputBatchContext batchContext)
    throws KeyStoreException, XMLSecurityException {
    KeyStore privateStore = null;
    KeyStoreData keyStoreData = null;

    // Only key source 2 has key store data; it is used for the message in the KeyStoreException
    // handler.
    if (keySource == 2) {
      keyStoreData = keyStoreDataProvider.getKeyStoreData(keyStoreDataName);
    }

    try {
      // The key is resolved the same way as for encryption; null means getDataEncryptionKey has
      // already reported why.
      Key key = getDataEncryptionKey(batchContext);

      if (key != null) {
        // No algorithm is given because in decrypt mode XMLCipher reads it from the EncryptedData
        // loaded next; loadEncryptedData must precede doFinal, which swaps the encrypted element
        // for the decrypted content in doc.
        XMLCipher cipher = XMLCipher.getInstance();

        cipher.init(XMLCipher.DECRYPT_MODE, key);
        cipher.loadEncryptedData(doc, element);
        cipher.doFinal(doc, element);
      }
      else {
        return false;
      }
    }
    catch (KeyStoreException e) {
      if (privateStore == null) {
        AppLogger.showMessage(STR_COULD_NOT_FIND3 + " "
            + keyStoreData.getPrivateStoreType(batchContext));
      }
      else {
        batchContext.report(new ExceptionError(e), true);
      }

      return false;
    }
    catch (NoSuchAlgorithmException e) {
      batchContext.report(new ExceptionError(e), true);
      return false;
    }
    catch (UnrecoverableKeyException e) {
      AppLogger.showMessage(STR_COULD_NOT_RECOVER);
      return false;
    }
    catch (FileNotFoundException e) {
      batchContext.report(new ExceptionError(e), true);
      return false;
    }
    catch (IOException e) {
      batchContext.report(new ExceptionError(e), true);
      return false;
    }
    catch (CertificateException e) {
      batchContext.report(new ExceptionError(e), true);
      return false;
    }
    catch (Exception e) {
      // The catch-all sits last so the specific handlers above match first; any failure yields
      // false.
      batchContext.report(new ExceptionError(e), true);
      return false;
    }

    return true;
  }

  @Override
  public EncryptionAlgorithmPanel createControl() {
    // When the provider is an EncryptionTool, the panel receives its current encryption method;
    // other providers leave the panel without one.
    final SymmetricAlgorithmPanel control = new SymmetricAlgorithmPanel(this);
    final KeyStoreDataProvider dataProvider = getKeyStoreDataProvider();

    if (dataProvider instanceof EncryptionTool) {
      final EncryptionTool encTool = (EncryptionTool) dataProvider;
      final EncryptionMethod encMethod = encTool.getEncryptionMethod();

      control.setEncryptionMethod(encMethod);
    }

    return control;
  }


  /**
   * Get the symmetric key for the configured key source.
   *
   * @return The symmetric key.
   */
  public SecretKey getDataEncryptionKey(ErrorOutputBatchContext batchContext) {
    // Resolves the key for the current keySource without throwing: each failure is reported or
    // shown, and whatever key existed at that point is returned. Example: with keySource 2 and a
    // missing store file, STR_COULD_NOT_GET is reported and null is returned.
    SecretKey key = null;
    KeyStore privateStore = null;
    KeyStoreData keyStoreData = null;

    try {
      // key source: 0 = pass phrase, 1 = user key, 2 = key store, 3 = generated
      if (keySource == 0) {
        // The pass phrase bytes, in the platform default charset, become the key with no
        // derivation step; a null pass phrase throws here and is reported by the catch-all.
        key = new SecretKeySpec(passPhrase.getBytes(), getJCEAlgorithmIdentifier());
      }
      else if (keySource == 1) {
        key = new SecretKeySpec(getUserKeyBytes(), getJCEAlgorithmIdentifier());
      }
      else if (keySource == 2) {
        keyStoreData = keyStoreDataProvider.getKeyStoreData(keyStoreDataName);

        if (keyStoreData == null) {
          AppLogger.firewall("Failed to obtain KeyStoreData");
          return null;
        }

        // The store instance is created by type and loaded below from the resolved file, unlike
        // getEncryptionTarget, which goes through SecurityProvider.
        privateStore = SSLUtil.getKeyStoreInstance(keyStoreData.getPrivateStoreType(batchContext));

        if (privateStore == null) {
          AppLogger.showMessage(STR_COULD_NOT_FIND3 + " "
              + keyStoreData.getPrivateStoreType(batchContext));
          return key;
        }

        final BaseLocation file = keyStoreData.getPrivateStorePath(batchContext).getFile
            (new BatchVariableResolver(batchContext));

        // A missing file, store password or key password each end with the same generic report and
        // a null return.
        if (!file.exists()) {
          batchContext.report(MiscError.create(null, -1, STR_COULD_NOT_GET, null, null),
              true);
          return key;
        }

        final String privateStorePass = keyStoreData.getPrivateStorePassword(batchContext);

        if (privateStorePass == null) {
          batchContext.report(MiscError.create(null, -1, STR_COULD_NOT_GET, null, null),
              true);
          return key;
        }

        final String privateKeyPass = keyStoreData.getPrivateKeyPassword(batchContext);

        if (privateKeyPass == null) {
          batchContext.report(MiscError.create(null, -1, STR_COULD_NOT_GET, null, null),
              true);
          return key;
        }

        // The stream is closed in finally, so a failed load, for instance an IOException from a
        // wrong store password, does not leave it open.
        final InputStream inStream = file.openInputStream();
        try {
          privateStore.load(inStream, privateStorePass.toCharArray());
        }
        finally {
          inStream.close();
        }

        final Key k = privateStore.getKey(keyStoreData.getPrivateKeyAlias(batchContext),
            privateKeyPass.toCharArray());

        // instanceof also rejects null, so an absent alias and a non-secret entry such as a
        // private key get the same report.
        if (!(k instanceof SecretKey)) {
          batchContext.report(MiscError.create(null, -1, STR_COULD_NOT_GET, null, null),
              true);
          return key;
        }

        key = (SecretKey) k;
      }
      else if (keySource == 3) {
        // Each call asks the subclass's generator for a new key.
        final KeyGenerator keyGenerator = getKeyGenerator();

        key = keyGenerator.generateKey();
      }
      else {
        AppLogger.firewall(NL_UNKNOWN_KEY_SOURCE);
      }
    }
    catch (KeyStoreException e) {
      // With no key store data yet, the store itself could not be found; with data but no store
      // instance, the store type is named; once the store exists, the exception is reported.
      if (privateStore == null) {
        if (keyStoreData == null) {
          AppLogger.showMessage(STR_COULD_NOT_FIND2);
        }
        else {
          AppLogger.showMessage(STR_COULD_NOT_FIND3 + " "
              + keyStoreData.getPrivateStoreType(batchContext));
        }
      }
      else {
        batchContext.report(new ExceptionError(e), true);
      }
    }
    catch (NoSuchAlgorithmException e) {
      batchContext.report(new ExceptionError(e), true);
    }
    catch (UnrecoverableKeyException e) {
      // Unlike getEncryptionTarget, an unrecoverable key is reported to the batch rather than
      // shown.
      batchContext.report(MiscError.create(null, -1, STR_COULD_NOT_RECOVER, null, null),
          true);
    }
    catch (FileNotFoundException e) {
      batchContext.report(new ExceptionError(e), true);
    }
    catch (IOException e) {
      batchContext.report(new ExceptionError(e), true);
    }
    catch (CertificateException e) {
      batchContext.report(new ExceptionError(e), true);
    }
    catch (Exception e) {
      batchContext.report(new ExceptionError(e), true);
    }

    return key;
  }

  @Override
  public Encryption getBlockEncryption() {
    // A symmetric algorithm serves as its own block encryption.
    return this;
  }

  /**
   * Get the key generator for creating a new key.
   */
  protected abstract KeyGenerator getKeyGenerator()
    throws NoSuchAlgorithmException;

  /**
   * Sets the state of this object.
   *
   * @param in the rule to be cloned
   */
  @Override
  public void attemptSet(Encryption in) {
    // Superclass state is copied first; the symmetric fields are copied only when the source is
    // also symmetric, otherwise they keep their current values.
    super.attemptSet(in);

    if (in instanceof SymmetricEncryption) {
      final SymmetricEncryption sIn = (SymmetricEncryption) in;

      setPassPhrase(sIn.getPassPhrase());
      setUserKey(sIn.getUserKey());
      setSaveUserKey(sIn.getSaveUserKey());
    }
  }


  /**
   * Indicates whether <code>this</code> rule has enough data
   * to validate against an object.
   */
  @Override
  public boolean isReady() {
    // Only the user-key source depends on a key the user entered, so only then does the subclass
    // check it; the other sources count as ready.
    boolean ret = true;

    if (usesExplicitKey()) {
      ret = userKeyIsValid();
    }

    return ret;
  }

  /**
   * Reads this rule from serialized stream.
   * New fields should be consider optional.
   */
  @Override
  protected void readExternal(SerializationInput in)
    throws java.io.IOException, ClassNotFoundException {
    // The version is checked before the superclass reads its part, so an unsupported stream fails
    // before any further fields are consumed.
    final int version = in.readIntVersion();

    switch (version) {
      case 3:
      case 2:
        break;
      case 1:
        break;
      default:
        throw new UnsupportedVersion(version);
    }

    super.readExternal(in);

    switch (version) {

      case 3:
      case 2:

        // Version 1 streams hold no saveUserKey, so for them the field keeps its current value,
        // which is true on a newly constructed object.
        saveUserKey = in.readBoolean("saveUserKey", true);

        break;
      case 1:

        break;
      default:
        throw new UnsupportedVersion(version);
    }

    // The pass phrase is stored as plain UTF and is present only if it was non-null when written.
    if (in.readBoolean("writePassPhrase")) {
      passPhrase = in.readUTF("passPhrase");
    }

    /*
     The user key is read only if it was written and saveUserKey is enabled.
     Versions after 2 store it encrypted, older versions as plain text.
    */
    if (in.readBoolean("writeUserKey") && (saveUserKey)) {
      // The writeUserKey flag above is always read first to keep the stream position right; the
      // writer sets it only when saveUserKey was true. Example: version 3 reads the key with
      // readEncryptedString, version 2 with readUTF.
      if (version > 2) {
        userKey = in.readEncryptedString("userKey", NL_WHITESPACE);
      }
      else {
        userKey = in.readUTF("userKey");
      }
    }
  }

  /**
   * Writes this rule out to a serialized stream.
   */
  @Override
  protected void writeExternal(SerializationOutput out) throws IOException {
    // The order must match readExternal: version, superclass fields, saveUserKey, then the
    // pass-phrase flag and value, then the user-key flag and value.
    out.writeIntVersion(VERSION);
    super.writeExternal(out);

    out.writeBoolean(saveUserKey, "saveUserKey", true);
    // passPhrase
    if (passPhrase == null) {
      out.writeBoolean(false, "writePassPhrase");
    }
    else {
      out.writeBoolean(true, "writePassPhrase");
      out.writeUTF(passPhrase, "passPhrase");
    }

    // An empty user key, or saving turned off, writes only a false flag, so the key itself never
    // reaches the stream.
    if (!StringUtil.hasContent(userKey) || !saveUserKey) {
      out.writeBoolean(false, "writeUserKey");
    }
    else {
      out.writeBoolean(true, "writeUserKey");
      out.writeEncryptedString(userKey, "userKey", NL_WHITESPACE);
    }
  }

  private byte[] getUserKeyBytes() {
    // A null user key falls back to the bytes of NL_WHITESPACE instead of throwing; the platform
    // default charset applies.
    return (userKey != null ?
        (userKey.getBytes()) :
        (NL_WHITESPACE.getBytes()));
  }

  // true if the key source is the user-supplied key
  private boolean usesExplicitKey() {
    return ((keySource == 1) ? true : false);
  }

  /**
   * Checks for validity of the <code>userKey</code> field.
   * Each algorithm defines its own requirements for the key.
   *
   * @return true if <code>userKey</code> is valid.
   */
  protected abstract boolean userKeyIsValid();
}
