/*
 * Creates enveloped XML signatures with Apache Santuario and lets SignerKeyInfoForm flags choose
 * what goes into KeyInfo. signElementEnveloped appends the caller's XMLSignature element to the
 * target element. It adds an enveloped-signature transform followed by the given canonicalization,
 * references the whole document with a SHA-1 digest, fills KeyInfo through setupKeyInfo and then
 * signs with the private key.
 */
package webtool.xml.signature;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.message.token.SecurityTokenReference;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.keys.content.KeyValue;
import org.apache.xml.security.keys.content.X509Data;
import org.apache.xml.security.keys.content.x509.XMLX509IssuerSerial;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Provides support for generating xml signatures where the KeyInfo element contents can be configured.
 */
final class USigner {
  /**
   * Prefix for the namespace declaration attribute name, so a prefix p gives "xmlns:p".
   */
  private static final String XMLNS_PREFIX_TEXT = "xmlns:";

  /**
   * The reference URI is the empty string, so the digest covers the whole document that contains
   * the signature, not only elementToBeSigned. canonicalizer is a transform algorithm URI.
   */
  static void signElementEnveloped(Document doc, Element elementToBeSigned,
                                   PrivateKey privateKey, X509Certificate cert, XMLSignature sig,
                                   String canonicalizer,
                                   SignerKeyInfoForm form) throws XMLSecurityException {
    // enveloped signature: the Signature element is placed inside the signed element
    elementToBeSigned.appendChild(sig.getElement());

    // The enveloped-signature transform comes first, so the Signature element itself is left out
    // of the digested content before canonicalization.
    Transforms transforms = new Transforms(doc);
    transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
    transforms.addTransform(canonicalizer);

    //here is where the sha1 digest is used.
    sig.addDocument("", transforms, "http://www.w3.org/2000/09/xmldsig#sha1");
    //General Configurator for the advanced KeyInfo options
    setupKeyInfo(sig.getKeyInfo(), cert, form);
    sig.sign(privateKey);
  }

  /**
   * When addX509Data is true, an X509Data element is added even if all of its sub-flags are false,
   * which leaves it empty. KeyValue and the SecurityTokenReference are controlled by separate
   * flags.
   */
  private static void setupKeyInfo(KeyInfo ki, X509Certificate cert, SignerKeyInfoForm form)
      throws XMLSecurityException {
    if (form.addX509Data()) {
      X509Data x509data = new X509Data(ki.getDocument());
      if (form.addX509Certificate()) {
        //add the main cert
        x509data.addCertificate(cert);
      }
      if (form.addX509IssuerSerial()) {
        //add issuer serial
        x509data.add(new XMLX509IssuerSerial(ki.getDocument(), cert));
      }
      if (form.addX509SKI()) {
        x509data.addSKI(cert);
      }
      if (form.addX509SubjectName()) {
        x509data.addSubjectName(cert);
      }
      ki.add(x509data);
    }

    if (form.addPublicKeyValue()) {
      ki.add(new KeyValue(ki.getDocument(), cert.getPublicKey()));
    }
    if (form.addStrKeyIdentifier()) {
      SecurityTokenReference ref = new SecurityTokenReference(ki.getDocument());
      try {
        if (form.addStrKeyIdentifierxX509Certificate()) {
          ref.setKeyIdentifier(cert);
        }
        if (form.addStrKeyIdentifierX509SKI()) {
          // A null crypto is passed when building the SKI key identifier.
          ref.setKeyIdentifierSKI(cert, null);
        }
      }
      catch (WSSecurityException e) {
        throw new XMLSecurityException(e);

      }
      Element strRef = ref.getElement();
      // Declares the reference element's own prefix on the element itself, so the namespace
      // binding is present in the DOM that gets canonicalized and signed.
      strRef.setAttributeNS("http://www.w3.org/2000/xmlns/",
          XMLNS_PREFIX_TEXT + strRef.getPrefix(),
          strRef.getNamespaceURI());
      ki.addUnknownElement(strRef);
    }

  }
}
