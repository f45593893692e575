package webtool.soap.security;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;

import java.io.IOException;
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
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.components.crypto.Merlin;
import org.apache.ws.security.message.WSSecEncrypt;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecSignature;
import org.apache.ws.security.message.WSSecTimestamp;
import org.apache.ws.security.message.WSSecUsernameToken;
import org.apache.ws.security.message.token.UsernameToken;
import org.apache.ws.security.util.WSSecurityUtil;
import org.apache.ws.security.validate.NoOpValidator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import webtool.app.WebtoolConstants;
import webtool.security.KeyStoreData;
import webtool.xml.encryption.AsymmetricEncryption;
import webtool.xml.encryption.ElementSelection;
import webtool.xml.encryption.ElementSelectionData;
import webtool.xml.encryption.Encryption;
import webtool.xml.encryption.SecurityProvider;
import webtool.xml.encryption.WSSecurityOptions;
import webtool.xml.signature.Signer;
import webtool.xml.signature.USAMLSignature;

/**
 * WS-Security (signing, verifying, encrypting and decrypting SOAP messages in a wsse:Security
 * header) through WSS4J 1.6. Loaded by name by SecurityProvider.getWSS4J16Provider().
 */
public class WSS4JProvider extends SecurityProvider {

  private static final String NL_CONTENT = "Content";
  private static final String NL_ELEMENT = "Element";
  private static final String NL_USERNAME_TOKEN_TYPE = "#UsernameToken";

  private static final String STR_NO_UT = WebtoolConstants.get("username.token.isneeded.for.hmac-sha1");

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
    WSSecHeader header = insertSignatureHeader(results, wsSecurityOptions);
    WSSecSignature signature = new WSSecSignature();
    signature.setUserInfo(keyStoreData.getPrivateKeyAlias(bc), keyStoreData.getPrivateKeyPassword(bc));
    signature.setSignatureAlgorithm(signMethodUri);
    signature.setSigCanonicalization(canonicalizationUri);
    signature.setKeyIdentifierType(wsSecurityOptions.getKeyIdentifierType());
    setParts(signature, results, targets, bodyAlso);
    return signature.build(results, crypto(pks), header);
  }

  /**
   * Signs the selected parts (the body by default) with HMAC-SHA1, keyed by the username token
   * that the message carries: its user name and plain-text password go into a new token with a
   * nonce and a creation time, which takes the old token's place at the top of the security
   * header, and the signature references it. The signer passes the signature and
   * canonicalization URIs in the two string parameters.
   *
   * @throws IOException with the signer's "username token is needed" message when the message
   *                     has no username token with a user name and a plain-text password
   */
  public Document signUT(Document doc, ElementSelectionData selectionData, boolean bodyAlso,
      String signMethodUri, String canonicalizationUri, WSSecurityOptions wsso, BatchContext bc,
      Branch parent) throws Exception {
    Element token = WSSecurityUtil.findElement(doc, WSConstants.USERNAME_TOKEN_LN, WSConstants.WSSE_NS);
    UsernameToken given = null;
    try {
      given = token != null ? new UsernameToken(token, false, false) : null;
    } catch (WSSecurityException e) {
      // a token without a user name
    }
    if (given == null || given.isHashed() || given.getPassword() == null) {
      throw new IOException(STR_NO_UT);
    }
    token.getParentNode().removeChild(token);
    WSSecUsernameToken usernameToken = new WSSecUsernameToken();
    usernameToken.setPasswordType(WSConstants.PASSWORD_TEXT);
    usernameToken.setUserInfo(given.getName(), given.getPassword());
    usernameToken.addNonce();
    usernameToken.addCreated();
    usernameToken.prepare(doc);
    WSSecHeader header = insertSignatureHeader(doc, wsso);
    WSSecSignature signature = new WSSecSignature();
    signature.setSignatureAlgorithm(signMethodUri);
    signature.setSigCanonicalization(canonicalizationUri);
    signature.setKeyIdentifierType(WSConstants.CUSTOM_SYMM_SIGNING);
    signature.setCustomTokenValueType(WSConstants.USERNAMETOKEN_NS + NL_USERNAME_TOKEN_TYPE);
    signature.setCustomTokenId(usernameToken.getId());
    signature.setSecretKey(usernameToken.getSecretKey());
    setParts(signature, doc, selectionData, bodyAlso);
    signature.build(doc, null, header);
    usernameToken.prependToHeader(header);
    return doc;
  }

  /**
   * Signs the SAML assertion that the message carries in its security header with the issuer's
   * key (<code>serverData</code> in <code>serverStore</code>), naming the SAML user's certificate
   * as the subject's key where a user key store is given, as XML mode does; then signs the
   * selected parts (the body by default) with the SAML user's key, or the issuer's without one.
   * <code>parent</code> is the signer, whose KeyInfo form the assertion's signature takes.
   */
  public Document signSA(Document doc, ElementSelectionData target, boolean bodyAlso,
      KeyStoreData serverData, KeyStore serverStore, KeyStoreData clientData, KeyStore clientStore,
      String algorithmURI, String canonicalizationUri, WSSecurityOptions wsso, BatchContext bc,
      Branch parent) throws Exception {
    USAMLSignature.signAssertion(getAssertionElement(doc), serverStore, serverData, clientStore,
        clientData, bc, canonicalizationUri, algorithmURI, ((Signer) parent).getKeyInfoForm());
    boolean user = clientStore != null;
    return sign(doc, target, bodyAlso, user ? clientData : serverData, user ? clientStore : serverStore,
        algorithmURI, canonicalizationUri, wsso, null, false, bc, parent);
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
      config.setValidator(WSSecurityEngine.SAML_TOKEN, new NoOpValidator());
      config.setValidator(WSSecurityEngine.SAML2_TOKEN, new NoOpValidator());
    }
    // A username token's key is the password it carries, which no key store holds.
    config.setValidator(WSSecurityEngine.USERNAME_TOKEN, new NoOpValidator());
    engine.setWssConfig(config);
    CallbackHandler passwords = new CallbackHandler() {
      public void handle(Callback[] callbacks) {
        for (Callback callback : callbacks) {
          if (callback instanceof WSPasswordCallback
              && ((WSPasswordCallback) callback).getUsage() != WSPasswordCallback.USERNAME_TOKEN) {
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
   * The security header for a signature, with a timestamp first when the options ask for one.
   */
  private static WSSecHeader insertSignatureHeader(Document doc, WSSecurityOptions wsso) throws Exception {
    WSSecHeader header = insertHeader(doc, wsso);
    if (wsso.getAddTimeStamp()) {
      WSSecTimestamp timestamp = new WSSecTimestamp();
      timestamp.setTimeToLive(wsso.getTimeToLive());
      timestamp.build(doc, header);
    }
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
