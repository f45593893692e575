/*
 * Encrypts XML in two layers. A symmetric block encryption encrypts the data with a data key, and
 * that key is wrapped with the public key of a certificate read from the certificate key store.
 * Decryption loads a private key from the private key store and passes it to XMLCipher as the key
 * encryption key. Both directions look up the key store data through the inherited provider and
 * the inherited key store data name. The block encryption is saved and restored together with this
 * object's settings through versioned serialization, and createControl builds the matching editor
 * panel.
 */
package webtool.xml.encryption;

import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.util.AppLogger;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.apache.xml.security.encryption.EncryptedData;
import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.keys.content.X509Data;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import webtool.app.WebtoolConstants;
import webtool.errview.ExceptionError;
import webtool.errview.MiscError;
import webtool.security.KeyStoreData;
import webtool.security.KeyStoreDataProvider;
import webtool.tool.ErrorOutputBatchContext;

/**
 * Base class for asymmetic encryption methods.
 */
public abstract class AsymmetricEncryption extends Encryption
{
  /**
   * readExternal accepts versions 1 through this value, and writeExternal always writes this
   * value.
   */
  private static final int VERSION = 2;

  private static final String STR_COULD_NOT_FIND2 = WebtoolConstants.get("could.not.find.the");

  /**
   * Stays null after the no-arg constructor until readExternal (version 2), setBlockEncryption or
   * attemptSet with a SymmetricEncryption fills it. isReady, writeExternal and the encrypt path
   * dereference it without checking.
   */
  protected SymmetricEncryption blockEncryption;

  /**
   * Both flags are final and true, so an X509 key encryption certificate is always embedded in the
   * EncryptedKey.
   */
  private final boolean addKeyInfo = true;

  private final boolean addX509Data = true;

  public AsymmetricEncryption()
  {
    super();
  }

  public AsymmetricEncryption(KeyStoreDataProvider provider)
  {
    super(provider);
    blockEncryption = (SymmetricEncryption) EncryptionFactory.createSymmetricEncryption(provider);
    blockEncryption.setKeySource(3);
  }

  protected EncryptionTarget getEncryptionTarget(Document doc, Element element,
      ErrorOutputBatchContext bc) throws org.apache.xml.security.exceptions.XMLSecurityException
  {
    return null;
  }

  public boolean encryptElementAndReplace(Document doc, Element element, ErrorOutputBatchContext bc)
  {
    // With content set to false, doFinal replaces the whole element with EncryptedData.
    return encryptAndReplace(doc, element, bc, false);
  }

  public boolean encryptContentAndReplace(Document doc, Element element, ErrorOutputBatchContext bc)
  {
    // With content set to true, only the element's children are encrypted and the element itself
    // stays in place.
    return encryptAndReplace(doc, element, bc, true);
  }

  /**
   * Returns false when the data key or the certificate is missing. Exceptions thrown while
   * encrypting are reported to bc with true, and the method then returns false.
   */
  private boolean encryptAndReplace(Document doc, Element element, ErrorOutputBatchContext bc,
      boolean content)
  {
    //
    // Retrieve the data encryption key.  This is the symmetric key that will be directly 
    // used to encrypt the document.  It will, in turn, be encrypted with a key encryption
    // key, known as the "kek".
    //
    Key symmetricKey = blockEncryption.getDataEncryptionKey(bc);
    if (symmetricKey == null) {
      return false;
    }
    try {

      Certificate kekCert = getKeyEncryptionCert(bc);
      if (kekCert == null) {
        return false;
      }
      Key kek = kekCert.getPublicKey();

      // Create the EncryptedData for doing the encryption.  This will encrypt the
      // document using the proper block encryption algorithm and symmetric
      // key from above.  First we set up and encrypt the key
      XMLCipher keyCipher = XMLCipher.getInstance(getAlgorithmIdentifier());
      keyCipher.init(XMLCipher.WRAP_MODE, kek);
      EncryptedKey encryptedKey = keyCipher.encryptKey(doc, symmetricKey);

      // Now create the cipher for the block encryption
      XMLCipher xmlCipher = XMLCipher.getInstance(blockEncryption.getAlgorithmIdentifier());
      xmlCipher.init(XMLCipher.ENCRYPT_MODE, symmetricKey);
      // KeyInfo must be attached to this EncryptedData before doFinal, because doFinal serializes
      // this same object into the document.
      EncryptedData encryptedData = xmlCipher.getEncryptedData();

      //
      // Place a KeyInfo element inside the EncryptedKey element.  This will
      // store information relative to the key encryption key. The key encryption
      // key can be a certificate, a private key, an SKI, a keyname, etc.  The
      // KeyInfo element will hold the information for the receiver to obtain
      // the certificate.
      //
      if (addKeyInfo) {
        if (kekCert instanceof X509Certificate) {
          KeyInfo ekKeyInfo = new KeyInfo(doc);
          if (addX509Data) {
            X509Data x509 = new X509Data(doc);
            x509.addCertificate((X509Certificate) kekCert);
            ekKeyInfo.add(x509);
          }
          encryptedKey.setKeyInfo(ekKeyInfo);
        }
      }

      // Embedding the EncryptedKey in the data's KeyInfo lets a receiver unwrap the data key
      // without any other reference.
      KeyInfo keyInfo = new KeyInfo(doc);
      keyInfo.add(encryptedKey);
      encryptedData.setKeyInfo(keyInfo);

      //
      // Now do the actual replacement.
      //
      xmlCipher.doFinal(doc, element, content);
      return true;
    }
    catch (GeneralSecurityException gse) {
      // The first three catches only name specific types; all of them report the error the same
      // way as the final catch.
      bc.report(new ExceptionError(gse), true);
    }
    catch (java.io.IOException ioe) {
      bc.report(new ExceptionError(ioe), true);
    }
    catch (org.apache.xml.security.exceptions.XMLSecurityException xmlse) {
      bc.report(new ExceptionError(xmlse), true);
    }
    catch (Exception e) {
      // Catch all other exceptions.
      bc.report(new ExceptionError(e), true);
    }

    return false;
  }

  /**
   * Reports failures with false, unlike encryption, which reports with true. Errors from
   * getInstance or init propagate to the caller because they happen outside the try.
   */
  public boolean decryptAndReplace(Document doc, Element element, ErrorOutputBatchContext bc)
      throws XMLSecurityException
  {
    Key kek = getKeyDencryptionKey(bc);
    if (kek == null) {
      return false;
    }
    // The cipher has no algorithm and no data key. With the KEK set, doFinal finds the
    // EncryptedKey in the EncryptedData's KeyInfo, unwraps the data key and replaces the
    // EncryptedData element with the plaintext.
    XMLCipher xmlCipher = XMLCipher.getInstance();
    xmlCipher.init(XMLCipher.DECRYPT_MODE, null);
    xmlCipher.setKEK(kek);
    try {
      xmlCipher.doFinal(doc, element);
      return true;
    }
    catch (Exception e) {
      bc.report(new ExceptionError(e), false);
      return false;
    }
  }

  /**
   * Reads from the certificate store settings, not the private store settings. Returns null when
   * the key store data or the store is missing, or when the alias has no certificate
   * (KeyStore.getCertificate returns null in that case). Exceptions are reported to bc.
   */
  private Certificate getKeyEncryptionCert(ErrorOutputBatchContext bc)
  {
    try {
      KeyStoreData keyStoreData = keyStoreDataProvider.getKeyStoreData(keyStoreDataName);
      if (keyStoreData == null) {
        AppLogger.firewall("Failed to obtain KeyStoreData");
        return null;
      }
      String storeType = keyStoreData.getCertificateStoreType(bc);
      String password = keyStoreData.getCertificateStorePassword(bc);

      KeyStore store = SecurityProvider.getKeyStore(keyStoreData.getCertificateStorePath(bc),
          storeType, password);

      if (store == null) {
        AppLogger.firewall("Got a null KeyStore instance on "
            + keyStoreData.getCertificateStorePath(bc).getFile(new BatchVariableResolver(bc)));
        return null;
      }

      Certificate kekCert = store.getCertificate(keyStoreData.getCertificateAlias(bc));
      return kekCert;
    }
    catch (KeyStoreException kse) {
      bc.report(new ExceptionError(kse), true);
    }
    catch (GeneralSecurityException gse) {
      bc.report(new ExceptionError(gse), true);
    }
    catch (java.io.IOException ioe) {
      bc.report(new ExceptionError(ioe), true);
    }
    catch (JCEException jce) {
      bc.report(new ExceptionError(jce), true);
    }
    return null;
  }

  /**
   * Loads the private key from the private store settings. A missing key password is reported
   * before the store itself is checked, so with both missing only the password error appears.
   */
  private Key getKeyDencryptionKey(ErrorOutputBatchContext bc)
  {
    try {
      KeyStoreData keyStoreData = keyStoreDataProvider.getKeyStoreData(keyStoreDataName);
      if (keyStoreData == null) {
        AppLogger.firewall("Failed to obtain KeyStoreData");
        return null;
      }
      String storeType = keyStoreData.getPrivateStoreType(bc);
      String password = keyStoreData.getPrivateStorePassword(bc);

      // Get the keystore
      KeyStore store = SecurityProvider.getKeyStore(keyStoreData.getPrivateStorePath(bc),
          storeType, password);

      String keyPassword = keyStoreData.getPrivateKeyPassword(bc);
      if (keyPassword == null) {
        bc.report(MiscError.create(null, -1,
            WebtoolConstants.get("could.not.find.key2"), null, null), true);
        return null;
      }

      // Get the private/public key pair for the key transport side
      if (store == null) {
        RelativeLocation rl = keyStoreData.getPrivateStorePath();
        // Uses the private store path's identifier in the message, or an empty string when no path
        // is configured.
        bc.report(MiscError.create(null, -1, STR_COULD_NOT_FIND2, rl != null ? rl
            .getFile(new BatchVariableResolver(bc)).getIdentifier() : "", null), true);
        return null;
      }

      // Returns null without a report when the alias is absent or is not a key entry.
      Key kek = store.getKey(keyStoreData.getPrivateKeyAlias(bc), keyPassword.toCharArray());
      return kek;
    }
    catch (KeyStoreException kse) {
      bc.report(new ExceptionError(kse), true);
    }
    catch (GeneralSecurityException gse) {
      bc.report(new ExceptionError(gse), true);
    }
    catch (java.io.IOException ioe) {
      bc.report(new ExceptionError(ioe), true);
    }
    catch (JCEException jce) {
      bc.report(new ExceptionError(jce), true);
    }

    return null;
  }

  /**
   * Create an instance of EncryptionAlgorithmPanel for the encryption method
   * option.
   */
  public EncryptionAlgorithmPanel createControl()
  {
    AsymmetricAlgorithmPanel control = new AsymmetricAlgorithmPanel(this);

    KeyStoreDataProvider provider = getKeyStoreDataProvider();
    // The method is attached only when the provider is an EncryptionTool. Otherwise the panel's
    // apply cannot install a newly chosen algorithm.
    if (provider instanceof EncryptionTool) {
      EncryptionTool encTool = (EncryptionTool) provider;
      EncryptionMethod method = encTool.getEncryptionMethod();
      control.setEncryptionMethod(method);
    }
    return control;
  }

  public Encryption getBlockEncryption()
  {
    return blockEncryption;
  }

  public void setBlockEncryption(Encryption encryption)
  {
    // A null or non-symmetric argument is logged, and the current block encryption is kept.
    if (encryption instanceof SymmetricEncryption) {
      blockEncryption = (SymmetricEncryption) encryption;
    }
    else {
      AppLogger.firewall("Cannot apply " + encryption + " as a block encryption to "
          + toString());
    }
  }

  public void attemptSet(Encryption other)
  {
    super.attemptSet(other);
    if (other instanceof AsymmetricEncryption) {
      AsymmetricEncryption asymOther = (AsymmetricEncryption) other;
      // The other object's block settings are copied into the existing block encryption, not
      // shared. This branch requires blockEncryption to be non-null.
      blockEncryption.attemptSet(asymOther.getBlockEncryption());
    }
    else if (other instanceof SymmetricEncryption) {
      // A symmetric encryption is taken over as the block encryption itself, so both places share
      // one object.
      blockEncryption = (SymmetricEncryption) other;
    }
  }

  //
  // Serialization
  //

  protected void readExternal(SerializationInput in)
      throws IOException, ClassNotFoundException
  {
    // The read order must mirror writeExternal: version, then the superclass fields, then the
    // block encryption.
    int version = in.readIntVersion();
    if ((version < 1) || (version > VERSION)) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
    switch (version) {
      case 1:

        // Version 1 streams contain no block encryption, so the field keeps whatever the
        // constructor set, which is null for the no-arg constructor.
        break;
      case 2:
        blockEncryption = (SymmetricEncryption) Encryption.readFrom(in, keyStoreDataProvider);
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  protected void writeExternal(SerializationOutput out)
      throws IOException
  {
    out.writeIntVersion(VERSION);
    super.writeExternal(out);
    // Written after the superclass fields so that readExternal version 2 finds it in the same
    // position.
    blockEncryption.writeOn(out);
  }

  public boolean isReady()
  {
    // Readiness is decided only by the block encryption; this class's own key settings are not
    // checked.
    return blockEncryption.isReady();
  }

  public String toString()
  {
    // Joins the two algorithm names with a slash; for example, "A" and "B" give "A/B".
    return getAlgorithmName() + "/" + getBlockAlgorithmName();
  }

}
