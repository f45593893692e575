/*
 * Signs SAML assertions inside a DOM document using an issuer key store and a user key store. A
 * provider selects the nodes to sign; perform() walks that selection and hands each element to
 * USAMLSignature.signAssertion with the configured canonicalization and signature algorithms and
 * key-info form. getResult() returns the same document reference the signer was given. Any failure
 * is logged and rethrown wrapped in XMLSecurityPerformerException.
 */
package webtool.xml.signature;

import java.io.IOException;
import java.security.KeyStore;

import javax.xml.xpath.XPathExpressionException;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webtool.security.KeyStoreData;
import webtool.tool.ErrorOutputBatchContext;
import webtool.xml.encryption.ElementSelectionInfoProvider;
import webtool.xml.security.XMLSecurityPerformer;
import webtool.xml.security.XMLSecurityPerformerException;

public class EnvelopedSAMLSigner implements XMLSecurityPerformer {

    private final ElementSelectionInfoProvider _provider;
    private final Document _document;
    private final KeyStoreData _issuerKeyStoreData;
    private final KeyStore _issuerPrivateStore;
    private final KeyStoreData _userKeyStoreData;
    private final KeyStore _userPrivateStore;
    private final String _canonicalizationAlgorithm;
    private final String _signatureAlgorithm;
    private final SignerKeyInfoForm _form;

    public EnvelopedSAMLSigner(ElementSelectionInfoProvider provider,
                               Document document,
                               KeyStoreData issuerKeyStoreData,
                               KeyStore issuerPrivateStore,
                               KeyStoreData userKeyStoreData,
                               KeyStore userPrivateStore,
                               String canonicalizationAlgorithm,
                               String signatureAlgorithm,
                               SignerKeyInfoForm form) {
        _provider = provider;
        _document = document;
        _issuerKeyStoreData = issuerKeyStoreData;
        _issuerPrivateStore = issuerPrivateStore;
        _userKeyStoreData = userKeyStoreData;
        _userPrivateStore = userPrivateStore;
        _canonicalizationAlgorithm = canonicalizationAlgorithm;
        _signatureAlgorithm = signatureAlgorithm;
        _form = form;
    }

    /**
     * Delegates to the provider, so whether another perform() call is due depends entirely on the
     * provider's selection state.
     */
    public boolean hasNext() {
        return _provider.hasNext();
    }

    public void perform(ErrorOutputBatchContext bc) throws XMLSecurityPerformerException {
        try {
            // The provider evaluates its selection against the batch context; a null list means
            // nothing is signed and perform() returns without throwing.
            NodeList list = _provider.getList(bc);
            if (list != null) {
                int listLength = list.getLength();
                Element elementToBeSigned = null;
                for (int i = 0; i < listLength; ++i) {
                    Node nextNode = list.item(i);
                    // A whole-document node from the Xerces implementation is replaced by its root
                    // element, so selecting the document itself signs the root.
                    if (nextNode instanceof DocumentImpl) {
                        nextNode = ((DocumentImpl)nextNode).getDocumentElement();
                    }
                    // Only element nodes are signed; text, attribute or comment nodes in the
                    // selection are skipped silently.
                    if (nextNode.getNodeType() == Element.ELEMENT_NODE) {
                        elementToBeSigned = (Element)nextNode;
                        // Elements are signed one at a time in list order; an exception stops the
                        // loop, so later elements in the list are not processed.
                        USAMLSignature.signAssertion(elementToBeSigned,
                                                     _issuerPrivateStore, _issuerKeyStoreData,
                                                     _userPrivateStore, _userKeyStoreData, bc,
                                                     _canonicalizationAlgorithm,
                                                     _signatureAlgorithm,
                                                     _form);
                    }
                }
            }
        } catch (XPathExpressionException e) {
            // XPath errors come from evaluating the provider's selection; like the other failures
            // they are logged before being wrapped.
            Logger.getLogger().warn(e);
            throw new XMLSecurityPerformerException(e);
        } catch (IOException e) {
            Logger.getLogger().warn(e);
            throw new XMLSecurityPerformerException(e);
        } catch (Exception e) {
            // This catch-all also wraps runtime exceptions, so callers see only
            // XMLSecurityPerformerException from this method.
            Logger.getLogger().warn(e);
            throw new XMLSecurityPerformerException(e);
        }
    }

    public Object getResult() {
        return _document;
    }

}
