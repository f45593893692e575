/*
 * Adds enveloped XML signatures to selected elements of a plain XML document. A provider selects
 * the nodes, and perform() resolves each to an element and passes it to
 * USigner.signElementEnveloped with one private key, certificate, prepared XMLSignature,
 * canonicalization algorithm and key-info form. getResult() returns the same document reference
 * the signer was given.
 */
package webtool.xml.signature;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.xml.xpath.XPathExpressionException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignature;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webtool.tool.ErrorOutputBatchContext;
import webtool.xml.encryption.ElementSelectionInfoProvider;
import webtool.xml.security.XMLSecurityPerformer;
import webtool.xml.security.XMLSecurityPerformerException;

public class POXDocumentSigner implements XMLSecurityPerformer {

    private ElementSelectionInfoProvider _provider;
    private Document _document;
    private X509Certificate _cert;
    private XMLSignature _signature;
    private PrivateKey _privateKey;
    private String _canonicalizationAlgorithm;
    private SignerKeyInfoForm _keyInfoForm;

    public POXDocumentSigner(ElementSelectionInfoProvider provider, Document document,
            X509Certificate cert, XMLSignature signature, PrivateKey privateKey,
            String canonicalizationAlgorithm, SignerKeyInfoForm keyInfoForm) {
        _provider = provider;
        _document = document;
        _cert = cert;
        _signature = signature;
        _privateKey = privateKey;
        _canonicalizationAlgorithm = canonicalizationAlgorithm;
        _keyInfoForm = keyInfoForm;
    }

    public boolean hasNext() {
        return _provider.hasNext();
    }

    /**
     * A null selection from the provider means nothing is signed and no exception is thrown.
     */
    public void perform(ErrorOutputBatchContext batchContext) throws XMLSecurityPerformerException {
        try {
            NodeList list = _provider.getList(batchContext);
            if (list != null) {
                int listLength = list.getLength();
                Element elementToBeSigned = null;
                for (int index = 0; index < listLength; ++index) {
                    Node nextNode = list.item(index);
                    // A Xerces document node in the selection stands for its root element, so
                    // selecting the whole document signs the root.
                    if (nextNode instanceof DocumentImpl) {
                        nextNode = ((DocumentImpl)nextNode).getDocumentElement();
                    }
                    // Non-element nodes in the selection are skipped without error.
                    if (nextNode.getNodeType() == Element.ELEMENT_NODE) {
                        elementToBeSigned = (Element)nextNode;
                        // The same XMLSignature instance and key are passed for every selected
                        // element, in list order.
                        USigner.signElementEnveloped(_document, elementToBeSigned,
                                _privateKey, _cert, _signature, _canonicalizationAlgorithm, _keyInfoForm);
                    }
                }
            }
        } catch (XPathExpressionException e) {
            // Only XPath and XML-security exceptions are caught and wrapped, without logging;
            // runtime exceptions propagate unchanged.
            throw new XMLSecurityPerformerException(e);
        } catch (XMLSecurityException e) {
            throw new XMLSecurityPerformerException(e);
        }
    }

    public Object getResult() {
        return _document;
    }

}
