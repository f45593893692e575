package webtool.soap.security;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;

import java.security.KeyStore;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSEncryptionPart;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.WSSConfig;
import org.apache.ws.security.WSSecurityEngine;
import org.apache.ws.security.WSSecurityEngineResult;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.components.crypto.Merlin;
import org.apache.ws.security.message.WSSecEncrypt;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecSignature;
import org.apache.ws.security.message.WSSecTimestamp;
import org.apache.ws.security.util.WSSecurityUtil;
import org.apache.ws.security.validate.NoOpValidator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import webtool.security.KeyStoreData;
import webtool.xml.encryption.AsymmetricEncryption;
import webtool.xml.encryption.ElementSelection;
import webtool.xml.encryption.ElementSelectionData;
import webtool.xml.encryption.Encryption;
import webtool.xml.encryption.SecurityProvider;
import webtool.xml.encryption.WSSecurityOptions;

/**
 * WS-Security (signing, verifying, encrypting and decrypting SOAP messages in a wsse:Security
 * header) through WSS4J 1.6. Loaded by name by SecurityProvider.getWSS4J16Provider().
 */
public class WSS4JProvider extends SecurityProvider {

  private static final String NL_CONTENT = "Content";
  private static final String NL_ELEMENT = "Element";

  /** The WSS4J key identifier of each name of KEY_IDENTIFIER_TYPES, in the same order. */
  private static final int[] KEY_IDENTIFIERS = { WSConstants.BST_DIRECT_REFERENCE,
      WSConstants.ISSUER_SERIAL, WSConstants.X509_KEY_IDENTIFIER, WSConstants.SKI_KEY_IDENTIFIER };

  /**
   * Encrypts the selected parts (the body by default) for the recipient's public key.
   */
  public Document encrypt(Document results, ElementSelectionData targets, boolean bodyAlso,
      Encryption encryption, KeyStoreData recipient, WSSecurityOptions wsSecurityOptions,
      BatchContext bc, Branch parent) throws Exception {
    WSSecEncrypt encrypt = new WSSecEncrypt();
    encrypt.setUserInfo(recipient.getPublicKeyAlias(bc));
    encrypt.setKeyIdentifierType(wsSecurityOptions.getKeyIdentifierType());
    // Without a block algorithm of its own, WSS4J's default one encrypts the data.
    Encryption block = encryption.getBlockEncryption();
    if (block != null) {
      encrypt.setSymmetricEncAlgorithm(block.getAlgorithmIdentifier());
    }
    if (encryption instanceof AsymmetricEncryption) {
      encrypt.setKeyEncAlgo(encryption.getAlgorithmIdentifier());
    }
    setParts(encrypt, results, targets, bodyAlso);
    Crypto crypto = crypto(getKeyStore(recipient.getPublicStorePath(bc),
        recipient.getPublicStoreType(bc), recipient.getPublicStorePassword(bc)));
    return encrypt.build(results, crypto, insertHeader(results, wsSecurityOptions));
  }

  /**
   * As the other encrypt; the token id that the encryption tool passes is not used, since WSS4J
   * references the token it adds itself.
   */
  public Document encrypt(Document results, ElementSelectionData targets, boolean bodyAlso,
      Encryption encryption, KeyStoreData recipient, WSSecurityOptions wsSecurityOptions,
      String tokenWsuId, BatchContext bc, Branch parent) throws Exception {
    return encrypt(results, targets, bodyAlso, encryption, recipient, wsSecurityOptions, bc, parent);
  }

  public Document decrypt(Document results, ElementSelectionData targets, KeyStoreData privateData,
      WSSecurityOptions wsSecurityOptions, BatchContext bc) throws Exception {
    return decrypt(results, targets, privateData, null, wsSecurityOptions, bc);
  }

  /**
   * Decrypts what the security header names with the private key; the signatures in the header
   * are checked against <code>elementData</code>'s certificates when given.
   */
  public Document decrypt(Document results, ElementSelectionData targets, KeyStoreData privateData,
      KeyStoreData elementData, WSSecurityOptions wsSecurityOptions, BatchContext bc) throws Exception {
    KeyStore store = getKeyStore(privateData.getPrivateStorePath(bc),
        privateData.getPrivateStoreType(bc), privateData.getPrivateStorePassword(bc));
    process(results, elementData, wsSecurityOptions, crypto(store), privateData.getPrivateKeyPassword(bc), bc);
    return results;
  }

  /**
   * Signs the selected parts (the body by default) with the private key of
   * <code>keyStoreData</code> in <code>pks</code>, adding a timestamp first when the options
   * ask for one. The token id and primary-signature flag that the signer passes are not used,
   * since WSS4J references the token it adds itself.
   */
  public Document sign(Document results, ElementSelectionData targets, boolean bodyAlso,
      KeyStoreData keyStoreData, KeyStore pks, String signMethodUri, String canonicalizationUri,
      WSSecurityOptions wsSecurityOptions, String signatureKeyIdentifier, boolean doMsUsernameToken,
      BatchContext bc, Branch parent) throws Exception {
    WSSecHeader header = insertHeader(results, wsSecurityOptions);
    if (wsSecurityOptions.getAddTimeStamp()) {
      WSSecTimestamp timestamp = new WSSecTimestamp();
      timestamp.setTimeToLive(wsSecurityOptions.getTimeToLive());
      timestamp.build(results, header);
    }
    WSSecSignature signature = new WSSecSignature();
    signature.setUserInfo(keyStoreData.getPrivateKeyAlias(bc), keyStoreData.getPrivateKeyPassword(bc));
    signature.setSignatureAlgorithm(signMethodUri);
    signature.setSigCanonicalization(canonicalizationUri);
    signature.setKeyIdentifierType(wsSecurityOptions.getKeyIdentifierType());
    setParts(signature, results, targets, bodyAlso);
    return signature.build(results, crypto(pks), header);
  }

  /**
   * Username token signatures (HMAC) are not available through this provider.
   */
  public Document signUT(Document doc, ElementSelectionData selectionData, boolean bodyAlso,
      String user, String password, WSSecurityOptions wsso, BatchContext bc, Branch parent)
      throws Exception {
    throw new UnsupportedOperationException(SecurityProvider.STR_WS_MODE_NOT_SUPPORTED);
  }

  /**
   * SAML signatures are not available through this provider.
   */
  public Document signSA(Document doc, ElementSelectionData target, boolean bodyAlso,
      KeyStoreData serverData, KeyStore serverStore, KeyStoreData clientData, KeyStore clientStore,
      String algorithmURI, String canonicalizationUri, WSSecurityOptions wsso, BatchContext bc,
      Branch parent) throws Exception {
    throw new UnsupportedOperationException(SecurityProvider.STR_WS_MODE_NOT_SUPPORTED);
  }

  /**
   * Checks the security header. With <code>keyStoreData</code> the signing certificate must be
   * in its public store; without, the certificate the message carries is used.
   *
   * @return the names of the signers, one a line; empty when nothing was signed
   */
  public String verify(Document document, KeyStoreData keyStoreData, WSSecurityOptions wsso,
      BatchContext bc) throws Exception {
    StringBuilder principals = new StringBuilder();
    for (WSSecurityEngineResult result : process(document, keyStoreData, wsso, null, null, bc)) {
      Principal principal = (Principal) result.get(WSSecurityEngineResult.TAG_PRINCIPAL);
      if (principal != null) {
        principals.append(principals.length() > 0 ? "\n" : "").append(principal.getName());
      }
    }
    return principals.toString();
  }

  /**
   * Runs the security header through WSS4J.
   *
   * @param trusted   whose public store holds the trusted certificates; null to trust the
   *                  certificates in the message
   * @param crypto    the private keys for decrypting; null for none
   * @param password  the password of the private key
   */
  private static List<WSSecurityEngineResult> process(Document doc, KeyStoreData trusted,
      WSSecurityOptions wsso, Crypto crypto, final String password, BatchContext bc) throws Exception {
    WSSecurityEngine engine = new WSSecurityEngine();
    WSSConfig config = WSSConfig.getNewInstance();
    // The certificates of the message are read through a crypto even when none is trusted.
    Crypto signatureCrypto = crypto != null ? crypto : new Merlin();
    if (trusted != null) {
      signatureCrypto = crypto(getKeyStore(trusted.getPublicStorePath(bc),
          trusted.getPublicStoreType(bc), trusted.getPublicStorePassword(bc)));
    } else {
      config.setValidator(WSSecurityEngine.SIGNATURE, new NoOpValidator());
    }
    engine.setWssConfig(config);
    CallbackHandler passwords = new CallbackHandler() {
      public void handle(Callback[] callbacks) {
        for (Callback callback : callbacks) {
          if (callback instanceof WSPasswordCallback) {
            ((WSPasswordCallback) callback).setPassword(password);
          }
        }
      }
    };
    List<WSSecurityEngineResult> results = engine.processSecurityHeader(doc, wsso.getActor(),
        passwords, signatureCrypto, crypto);
    return results != null ? results : new ArrayList<WSSecurityEngineResult>();
  }

  private static Crypto crypto(KeyStore store) {
    Merlin crypto = new Merlin();
    crypto.setKeyStore(store);
    crypto.setTrustStore(store);
    return crypto;
  }

  private static WSSecHeader insertHeader(Document doc, WSSecurityOptions wsso) throws Exception {
    WSSecHeader header = new WSSecHeader(wsso.getActor(), wsso.getMustUnderstand());
    header.insertSecurityHeader(doc);
    return header;
  }

  /**
   * The parts to sign or encrypt: the body's content when <code>bodyAlso</code>, and the
   * elements that the XPaths of <code>targets</code> select. No part leaves WSS4J's default,
   * the body.
   */
  private static void setParts(org.apache.ws.security.message.WSSecBase builder, Document doc,
      ElementSelectionData targets, boolean bodyAlso) throws Exception {
    List<WSEncryptionPart> parts = new ArrayList<WSEncryptionPart>();
    if (bodyAlso) {
      Element body = WSSecurityUtil.findBodyElement(doc);
      parts.add(new WSEncryptionPart(body.getLocalName(), body.getNamespaceURI(), NL_CONTENT));
    }
    if (targets != null) {
      Iterator<ElementSelection> it = targets.selections();
      while (it.hasNext()) {
        ElementSelection selection = it.next();
        Element element = (Element) XPathFactory.newInstance().newXPath()
            .evaluate(selection.getXPath(), doc, XPathConstants.NODE);
        if (element != null) {
          WSEncryptionPart part = new WSEncryptionPart(element.getLocalName(), element.getNamespaceURI(),
              selection.getTargetSpecifier() == ElementSelection.CONTENT_ONLY ? NL_CONTENT : NL_ELEMENT);
          part.setElement(element);
          parts.add(part);
        }
      }
    }
    if (!parts.isEmpty()) {
      builder.setParts(parts);
    }
  }

  public int getKeyIdentifierType(Object o) {
    for (int i = 0; i < KEY_IDENTIFIER_TYPES.length; i++) {
      if (KEY_IDENTIFIER_TYPES[i].equals(o)) {
        return KEY_IDENTIFIERS[i];
      }
    }
    return WSConstants.BST_DIRECT_REFERENCE;
  }

  public String getKeyIdentifierType(int i) {
    for (int k = 0; k < KEY_IDENTIFIERS.length; k++) {
      if (KEY_IDENTIFIERS[k] == i) {
        return KEY_IDENTIFIER_TYPES[k];
      }
    }
    return KEY_IDENTIFIER_TYPES[0];
  }

  public String getDefaultWsseNS() {
    return WSConstants.WSSE_NS;
  }

  public String getDefaultWsuNS() {
    return WSConstants.WSU_NS;
  }

  public String[] getAllWsseURIs() {
    return new String[] { WSConstants.WSSE_NS, WSConstants.WSSE11_NS };
  }

  public String[] getAllWsuURIs() {
    return new String[] { WSConstants.WSU_NS };
  }
}
