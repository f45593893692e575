/*
 * Signs SAML 1 and SAML 2 assertions held in a DOM and verifies their signatures, with a
 * SignerKeyInfoForm choosing which KeyInfo children describe the signer and the subject's key.
 * Signing wraps the element into an OpenSAML object, builds and attaches a Signature, marshals the
 * object back into the same document position, marks its ID attributes and only then computes the
 * signature value. Verification reads the certificates embedded in the signature's KeyInfo, picks
 * a key store certificate or the first embedded one, checks the SAML signature profile and the
 * cryptographic signature, and returns the embedded certificates' subject names.
 */
package webtool.xml.signature;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.RelativeLocation;

import java.io.IOException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.components.crypto.CryptoType;
import org.apache.ws.security.components.crypto.Merlin;
import org.apache.ws.security.message.token.SecurityTokenReference;
import org.apache.ws.security.saml.ext.AssertionWrapper;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.content.X509Data;
import org.opensaml.common.SignableSAMLObject;
import org.opensaml.saml1.core.Assertion;
import org.opensaml.saml1.core.Subject;
import org.opensaml.saml1.core.SubjectConfirmation;
import org.opensaml.saml1.core.SubjectStatement;
import org.opensaml.saml2.core.SubjectConfirmationData;
import org.opensaml.security.SAMLSignatureProfileValidator;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.XMLObjectBuilder;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.security.x509.X509KeyInfoGeneratorFactory;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureException;
import org.opensaml.xml.signature.SignatureValidator;
import org.opensaml.xml.validation.ValidationException;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import webtool.app.WebtoolConstants;
import webtool.security.KeyStoreData;
import webtool.xml.encryption.SecurityProvider;

/**
 * Signs and verifies SAML assertions, with fine-grained control over the generated KeyInfo elements.
 */
public class USAMLSignature {

  /**
   * Configured error text used when a key store is supplied for verification but has no
   * certificate store path.
   */
  final private static String KEY_STORE_PUBLIC_KEY_MESSAGE =
      WebtoolConstants.get("key.store.file.path.invalid.public");
  /**
   * Compared case-insensitively with the issuer public key's algorithm name to force a DSA
   * signature method.
   */
  final private static String DSA_KEY_ALGORITHM = "DSA";

  /**
   * Entry point for signing: the issuer store supplies the signing key and certificate, while the
   * optional user store supplies the certificate placed into subject confirmations. The assertion
   * element is replaced in its document by the signed element, so callers holding the old
   * reference must look it up again from the parent.
   */
  public static void signAssertion(Element assertion, KeyStore issuerPrivateStore, KeyStoreData issuerKeyStoreData,
                                   KeyStore userPrivateStore, KeyStoreData userKeyStoreData, IBatchContext bc,
                                   String canonicalizationAlgorithm, String signatureAlgorithm,
                                   SignerKeyInfoForm form) throws IOException {
    AssertionWrapper wrapper;
    try {
      wrapper = new AssertionWrapper(assertion);
    }
    catch (WSSecurityException e) {
      throw new IOException(e);
    }
    XMLObject xmlObject = wrapper.getXmlObject();
    // Objects that cannot carry a signature are skipped with a warning instead of failing, so the
    // caller's document is left untouched.
    if (!(xmlObject instanceof SignableSAMLObject)) {
      Logger.getLogger().warn("unexpected or unsupported SAML assertion: " + xmlObject.getClass().getName());
      return;
    }

    Merlin issuerCrypto = new Merlin();
    issuerCrypto.setKeyStore(issuerPrivateStore);
    Merlin userCrypto = null;

    // Without a user store no user certificate is looked up, even if userKeyStoreData is given,
    // and no subject confirmation KeyInfo is added.
    if (userPrivateStore != null) {
      userCrypto = new Merlin();
      userCrypto.setKeyStore(userPrivateStore);
    }

    signAssertion(assertion, (SignableSAMLObject) xmlObject,
        issuerKeyStoreData.getCertificateAlias(bc), issuerKeyStoreData.getPrivateKeyAlias(bc),
        issuerKeyStoreData.getPrivateKeyPassword(bc), issuerCrypto,
        userKeyStoreData != null ? userKeyStoreData.getCertificateAlias(bc) : null, userCrypto,
        canonicalizationAlgorithm, signatureAlgorithm, form);
  }

  /**
   * Does the actual signing. The order matters: subject confirmations are edited and the Signature
   * is attached before marshalling, because anything changed after marshalling would not be
   * covered by the computed signature value.
   */
  private static void signAssertion(Element assertion,
                                    SignableSAMLObject signableObject, String issuerCertificateName,
                                    String issuerKeyName, String issuerKeyPassword, Crypto issuerCrypto, String userCertificateName,
                                    Crypto userCrypto, String canonicalizationAlgorithm, String signatureAlgorithm,
                                    SignerKeyInfoForm form) throws IOException {

    org.opensaml.xml.XMLObjectBuilder<Signature> builder = Configuration.getBuilderFactory().
        <Signature>getBuilder(Signature.DEFAULT_ELEMENT_NAME);
    Signature signature = (Signature) builder.buildObject(Signature.DEFAULT_ELEMENT_NAME);
    signature.setCanonicalizationAlgorithm(canonicalizationAlgorithm);

    X509Certificate[] issuerCerts = getCerts(issuerCertificateName, issuerCrypto);
    // A null result from the alias lookup means the alias is unknown; the message reports the key
    // alias rather than the certificate alias.
    if (issuerCerts == null) {
      throw new IOException("No issuer certs were found to sign the SAML " +
          "Assertion using issuer name: " + issuerKeyName);
    }
    PrivateKey privateKey = null;
    try {
      privateKey = issuerCrypto.getPrivateKey(issuerKeyName, issuerKeyPassword);
    }
    catch (Exception e) {
      throw new IOException(e);
    }
    X509Certificate[] userCerts = null;
    if (userCrypto != null) {
      userCerts = getCerts(userCertificateName, userCrypto);
    }
    // Only the first certificate of the user's chain goes into the confirmations.
    if (userCerts != null && userCerts.length > 0) {
      Logger.getLogger().debug("adding KeyInfo to subject confirmations");
      addKeyInfoToSubjectConfirmations(assertion.getOwnerDocument(), signableObject,
          userCerts[0], form);
    }
    String sigAlgo = signatureAlgorithm;
    String pubKeyAlgo = issuerCerts[0].getPublicKey().getAlgorithm();
    // A DSA issuer key cannot produce the requested algorithm, so DSA-SHA1 replaces it; for
    // example an RSA key keeps whatever signatureAlgorithm was passed in, while a DSA key always
    // gets dsa-sha1.
    if (pubKeyAlgo.equalsIgnoreCase(DSA_KEY_ALGORITHM)) {
      sigAlgo = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
    }
    signature.setSignatureAlgorithm(sigAlgo);

    try {
      Logger.getLogger().debug("adding X509 KeyInfo to Signature");
      // The credential pairs the issuer's leaf certificate with its private key; the signer uses
      // the key and getKeyInfo reads only the certificate.
      BasicX509Credential signingCredential = new BasicX509Credential();
      signingCredential.setEntityCertificate(issuerCerts[0]);
      signingCredential.setPrivateKey(privateKey);
      signature.setSigningCredential(signingCredential);
      signature.setKeyInfo(getKeyInfo(assertion.getOwnerDocument(), form, signingCredential));
    }
    catch (org.opensaml.xml.security.SecurityException e) {
      throw new IOException("Error generating KeyInfo from signing credential", e);
    }

    signableObject.setSignature(signature);

    // Parent and document are captured before the DOM is released, because marshalling creates a
    // new element and the old assertion node is detached afterwards.
    Node parentNode = assertion.getParentNode();
    Document doc = assertion.getOwnerDocument();

    // To marshal the new signature element, the existing DOM on the object and its
    // children has to be released; otherwise the cached DOM would be used instead.
    signableObject.releaseDOM();
    signableObject.releaseChildrenDOM(true);
    Marshaller marshaller = Configuration.getMarshallerFactory().getMarshaller(signableObject);
    try {
      // A placeholder keeps the assertion's position among its siblings: the marshaller appends
      // the new element to the parent, so the old node is swapped for the placeholder first and
      // the placeholder is then swapped for the new element.
      if (parentNode instanceof Element) {
        Logger.getLogger().debug("marshaling assertion into existing parent");
        Element parentElement = (Element) parentNode;
        Element placeholder = doc.createElementNS(null, "samlSignaturePlaceholder");
        parentElement.replaceChild(placeholder, assertion);
        marshaller.marshall(signableObject, parentElement);
        parentElement.replaceChild(signableObject.getDOM(), placeholder);
      }
      else {
        Logger.getLogger().debug("marshaling root assertion");
        // For a root assertion the old document element must be removed first, since a document
        // may hold only one element child.
        doc.removeChild(doc.getDocumentElement());
        marshaller.marshall(signableObject, doc);
      }

      // Registering ID attributes lets the signature's same-document reference resolve to the
      // element while it is signed; only the document element is examined here.
      setIds(doc.getDocumentElement());

    }
    catch (MarshallingException e) {
      throw new IOException(e);
    }

    try {
      Logger.getLogger().debug("signing the SAML assertion");
      // Signing must come after marshalling because the signer computes the digest over the DOM
      // just produced.
      org.opensaml.xml.signature.Signer.signObject(signature);
    }
    catch (SignatureException e) {
      throw new IOException(e);
    }
  }

  /**
   * Adds a KeyInfo describing the user certificate to every subject confirmation found. In SAML 1
   * each subject statement kind is collected into one list and the KeyInfo is set, replacing any
   * earlier one; in SAML 2 it is appended as an extra child of each SubjectConfirmationData. A
   * statement without a subject or a confirmation is skipped silently.
   */
  @SuppressWarnings("unchecked")
  private static void addKeyInfoToSubjectConfirmations(Document doc, SignableSAMLObject signableObject,
                                                       X509Certificate userCert, SignerKeyInfoForm form) throws IOException {
    if (signableObject instanceof Assertion) {
      Assertion saml1 = (Assertion) signableObject;
      List<SubjectStatement> subjectStatements = new ArrayList<SubjectStatement>();
      subjectStatements.addAll(saml1.getSubjectStatements());
      subjectStatements.addAll(saml1.getAuthenticationStatements());
      subjectStatements.addAll(saml1.getAttributeStatements());
      subjectStatements.addAll(saml1.getAuthorizationDecisionStatements());
      for (SubjectStatement subjectStatement : subjectStatements) {
        Subject subject = subjectStatement.getSubject();
        if (subject != null) {
          SubjectConfirmation conf = subject.getSubjectConfirmation();
          if (conf != null) {
            // A new credential and a new KeyInfo are built for each confirmation, because one
            // OpenSAML XMLObject can have only one parent.
            BasicX509Credential userCredential = new BasicX509Credential();
            userCredential.setEntityCertificate(userCert);
            try {
              conf.setKeyInfo(getKeyInfo(doc, form, userCredential));
            }
            catch (org.opensaml.xml.security.SecurityException e) {
              throw new IOException("Error generating KeyInfo from user credential", e);
            }
          }
        }
      }
    }
    else if (signableObject instanceof org.opensaml.saml2.core.Assertion) {
      org.opensaml.saml2.core.Assertion saml2 = (org.opensaml.saml2.core.Assertion) signableObject;
      org.opensaml.saml2.core.Subject subject = saml2.getSubject();
      if (subject != null) {
        List<org.opensaml.saml2.core.SubjectConfirmation> confirmations = subject.getSubjectConfirmations();
        // Confirmations lacking SubjectConfirmationData are left alone, since that is where the
        // SAML 2 KeyInfo is stored.
        if (confirmations != null) {
          for (org.opensaml.saml2.core.SubjectConfirmation confirmation : confirmations) {
            SubjectConfirmationData confirmationData = confirmation.getSubjectConfirmationData();
            if (confirmationData != null) {
              BasicX509Credential userCredential = new BasicX509Credential();
              userCredential.setEntityCertificate(userCert);
              try {
                confirmationData.getUnknownXMLObjects(KeyInfo.DEFAULT_ELEMENT_NAME).add(getKeyInfo(doc, form, userCredential));
              }
              catch (org.opensaml.xml.security.SecurityException e) {
                throw new IOException("Error generating KeyInfo from user credential", e);
              }
            }
          }
        }
      }
    }
    else {
      // Any other signable type gets no confirmation KeyInfo, but signing still goes on.
      Logger.getLogger().warn("unexpected SAML assertion: " + signableObject.getClass().getName());
    }
  }

  /**
   * Marks the unqualified Id, ID and AssertionID attributes of one element as DOM ID attributes,
   * covering the names SAML 2 and SAML 1 assertions use. Each found attribute is registered;
   * missing ones are ignored, and child elements are not visited.
   */
  private static final void setIds(Element element) {
    Attr idNode = element.getAttributeNodeNS(null, "Id");
    if (idNode != null) {
      element.setIdAttributeNode(idNode, true);
    }
    idNode = element.getAttributeNodeNS(null, "ID");
    if (idNode != null) {
      element.setIdAttributeNode(idNode, true);
    }
    idNode = element.getAttributeNodeNS(null, "AssertionID");
    if (idNode != null) {
      element.setIdAttributeNode(idNode, true);
    }
  }

  /**
   * Looks up the certificates for an alias using the WSS4J crypto.
   *
   * @param certificateName
   * @param crypto
   * @return array of certs for a given alias
   * @throws IOException
   */
  private static X509Certificate[] getCerts(String certificateName, Crypto crypto) throws IOException {
    // Lookup by alias; the crypto may return null for an unknown alias, so callers check for null
    // as well as for an empty array.
    CryptoType cryptoType = new CryptoType(CryptoType.TYPE.ALIAS);
    cryptoType.setAlias(certificateName);
    try {
      return crypto.getX509Certificates(cryptoType);
    }
    catch (WSSecurityException e) {
      throw new IOException(e);
    }
  }

  /**
   * Builds a KeyInfo for a credential from the form's flags. The four X509Data flags are read only
   * when addX509Data is set, while the public key value and the security token reference are
   * independent of it. If the generator emits nothing it can return null, so an empty KeyInfo is
   * built only when a token reference has to be added; with no flag set at all the result may be
   * null.
   */
  private static KeyInfo getKeyInfo(Document doc, SignerKeyInfoForm form, BasicX509Credential credential)
      throws org.opensaml.xml.security.SecurityException, IOException {
    X509KeyInfoGeneratorFactory kiFactory = new X509KeyInfoGeneratorFactory();
    if (form.addX509Data()) {
      kiFactory.setEmitEntityCertificate(form.addX509Certificate());
      kiFactory.setEmitX509IssuerSerial(form.addX509IssuerSerial());
      kiFactory.setEmitX509SKI(form.addX509SKI());
      kiFactory.setEmitX509SubjectName(form.addX509SubjectName());
    }
    kiFactory.setEmitPublicKeyValue(form.addPublicKeyValue());
    KeyInfo ret = kiFactory.newInstance().generate(credential);

    if (form.addStrKeyIdentifier()) {
      XMLObject strKi = getSecurityTokenReferenceKeyIdentifier(doc, credential.getEntityCertificate(),
          form.addStrKeyIdentifierxX509Certificate(),
          form.addStrKeyIdentifierX509SKI());
      if (ret == null) {
        XMLObjectBuilder<KeyInfo> builder =
            Configuration.getBuilderFactory().<KeyInfo>getBuilder(KeyInfo.DEFAULT_ELEMENT_NAME);
        ret = builder.buildObject(KeyInfo.DEFAULT_ELEMENT_NAME);
      }
      // The token reference is appended after any X509Data or key value the generator emitted.
      ret.getXMLObjects().add(strKi);
    }
    return ret;
  }

  /**
   * Builds a WS-Security SecurityTokenReference in the target document holding the certificate
   * itself and/or its subject key identifier, then unmarshals its DOM into an OpenSAML XMLObject
   * so it can be added to a KeyInfo. With both flags false the reference has no key identifier.
   */
  private static XMLObject getSecurityTokenReferenceKeyIdentifier(Document doc, X509Certificate cert, boolean sendCert,
                                                                  boolean sendSki) throws IOException {
    SecurityTokenReference ref = new SecurityTokenReference(doc);
    try {
      if (sendCert) {
        ref.setKeyIdentifier(cert);
      }
      if (sendSki) {
        // A fresh Merlin is passed only as the crypto needed to compute the subject key identifier
        // from the certificate.
        ref.setKeyIdentifierSKI(cert, new Merlin());
      }
    }
    catch (WSSecurityException e) {
      throw new IOException(e);
    }
    Unmarshaller strUnmarshaller = Configuration.getUnmarshallerFactory().getUnmarshaller(ref.getElement());
    try {
      return strUnmarshaller.unmarshall(ref.getElement());
    }
    catch (UnmarshallingException e) {
      throw new IOException(e);
    }
  }

  /**
   * Verifies the assertion and returns the subject names of the certificates embedded in its
   * signature, each followed by a newline, for example "CN=a\nCN=b\n" for two certificates. Any
   * failure, including an unsigned assertion or no usable certificate, is reported as an
   * IOException.
   */
  public static String verifyAssertion(Element assertion, KeyStoreData keyStoreData,
                                       IBatchContext batchContext) throws IOException {
    AssertionWrapper wrapper;
    try {
      wrapper = new AssertionWrapper(assertion);
    }
    catch (WSSecurityException e) {
      throw new IOException(e);
    }
    XMLObject xmlObject = wrapper.getXmlObject();
    if (!(xmlObject instanceof SignableSAMLObject)) {
      Logger.getLogger().warn("unexpected or unsupported SAML assertion: " + xmlObject.getClass().getName());
    }
    X509Certificate cert = null;
    // When key store data is given, only the configured certificate is trusted; an unknown alias
    // leaves cert null, and verification then fails rather than falling back to an embedded
    // certificate.
    if (keyStoreData != null) {
      RelativeLocation storePath = keyStoreData.getCertificateStorePath(batchContext);
      if (storePath == null) {
        throw new IOException(KEY_STORE_PUBLIC_KEY_MESSAGE);
      }
      try {
        KeyStore certificateStore = SecurityProvider.getKeyStore(storePath,
            keyStoreData.getCertificateStoreType(batchContext),
            keyStoreData.getCertificateStorePassword(batchContext));
        cert = (X509Certificate) certificateStore.getCertificate(keyStoreData.getCertificateAlias(batchContext));
      }
      catch (Exception e) {
        throw new IOException(e);
      }
    }

    List<X509Certificate> x509Certs = getX509Certificates((SignableSAMLObject) xmlObject);
    // With no key store data the first certificate embedded in the signature's KeyInfo is used as
    // the verification key; if none is embedded, cert stays null and verification fails.
    if (cert == null && keyStoreData == null && !x509Certs.isEmpty()) {
      cert = x509Certs.get(0);
    }

    verifyAssertion((SignableSAMLObject) xmlObject, cert);
    StringBuilder buf = new StringBuilder();
    // Names come from all embedded certificates, not only the one used to verify; a certificate
    // with a null subject is skipped.
    for (X509Certificate x509cert : x509Certs) {
      Principal principal = x509cert.getSubjectDN();
      if (principal != null) {
        buf.append(principal.toString());
        buf.append('\n');
      }
    }
    return buf.toString();
  }

  /**
   * Collects every certificate from every X509Data in the signature's KeyInfo, in document order,
   * by parsing the KeyInfo DOM with the XML Security library. It returns an empty list when there
   * is no signature, no KeyInfo or no X509Data.
   */
  private static List<X509Certificate> getX509Certificates(SignableSAMLObject assertion) throws IOException {
    List<X509Certificate> ret = new ArrayList<X509Certificate>();
    Signature sig = assertion.getSignature();
    if (sig != null) {
      KeyInfo ki = sig.getKeyInfo();
      if (ki != null) {
        try {
          org.apache.xml.security.keys.KeyInfo keyInfo =
              new org.apache.xml.security.keys.KeyInfo(ki.getDOM(), null);
          if (keyInfo.containsX509Data()) {
            for (int i = 0; i < keyInfo.lengthX509Data(); i++) {
              X509Data x509 = keyInfo.itemX509Data(i);
              if (x509.containsCertificate()) {
                for (int j = 0; j < x509.lengthCertificate(); j++) {
                  X509Certificate x509cert = x509.itemCertificate(j).getX509Certificate();
                  ret.add(x509cert);
                }
              }
            }
          }
        }
        catch (XMLSecurityException e) {
          throw new IOException(e);
        }
      }
    }

    return ret;
  }


  /**
   * Verification in two steps: the profile validator checks that the signature is shaped as SAML
   * requires before any cryptographic work, then SignatureValidator checks the signature value
   * against the certificate's public key. Each failure is turned into an IOException with a common
   * message prefix.
   */
  private static void verifyAssertion(SignableSAMLObject signableObject, X509Certificate cert)
      throws IOException {
    if (!signableObject.isSigned()) {
      throw new IOException("SAML signature validation failed: can't verify unsigned object");
    }
    Signature sig = signableObject.getSignature();
    SAMLSignatureProfileValidator validator =
        new SAMLSignatureProfileValidator();
    try {
      validator.validate(sig);
    }
    catch (ValidationException e) {
      throw new IOException("SAML signature validation failed: " +
          e.getMessage(), e);
    }
    if (cert != null) {
      org.opensaml.xml.security.x509.BasicX509Credential credential =
          new org.opensaml.xml.security.x509.BasicX509Credential();
      credential.setEntityCertificate(cert);
      org.opensaml.xml.signature.SignatureValidator sigValidator =
          new org.opensaml.xml.signature.SignatureValidator(credential);
      try {
        sigValidator.validate(sig);
      }
      catch (ValidationException e) {
        throw new IOException("SAML signature validation failed: " +
            e.getMessage(), e);
      }
    }
    else {
      throw new IOException("SAML signature validation failed: no certificate available to verify the signature");
    }
  }
}
