/*
 * Decrypts XML Encryption EncryptedData elements found under the nodes an XPath selection provider
 * matches, and writes the plaintext back into the document given at construction. Each perform
 * call takes the next selection through getList, so callers alternate hasNext and perform. When
 * the selection does not target the entire element, every EncryptedData descendant in the
 * namespace below is decrypted; otherwise the matched element itself is decrypted if its tag ends
 * with EncryptedData. A matched node with nothing to decrypt is reported to the batch context, and
 * checked exceptions are wrapped in XMLSecurityPerformerException.
 */
package webtool.xml.encryption;

import java.security.KeyStoreException;

import javax.xml.xpath.XPathExpressionException;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webtool.app.WebtoolConstants;
import webtool.errview.MiscError;
import webtool.tool.ErrorOutputBatchContext;
import webtool.xml.security.XMLSecurityPerformer;
import webtool.xml.security.XMLSecurityPerformerException;

/**
 * XMLSecurityPerformer that decrypts the EncryptedData elements of the
 * selected nodes and replaces them in the document.
 */
public class Decrypter implements XMLSecurityPerformer {
	private static final String NL_ENCRYPTED_DATA = "EncryptedData";

	/**
	 * XML Encryption namespace URI; in the descendant search only elements in this namespace are
	 * found.
	 */
	private static final String NL_HTTP_WWW_W3 = "http://www.w3.org/2001/04/xmlenc#";

	private ElementSelectionInfoProvider _provider;
	private Encryption _encryption;
	private Document _document;


	/**
	 * @param encryption	the encryption to use for decryption
	 */
	public Decrypter(ElementSelectionInfoProvider provider, Encryption encryption, Document document) {
		_provider = provider;
		_encryption = encryption;
		_document = document;
	}
	
	/**
	 * @return true if there are more elements to decrypt
	 */
	@Override
	public boolean hasNext() {
		return _provider.hasNext();
	}

	/**
	 * Performs the decryption and replaces the decrypted content in _document
	 * @throws XMLSecurityPerformerException 
	 */
	@Override
	public void perform(ErrorOutputBatchContext batchContext) throws XMLSecurityPerformerException {
		try {
			NodeList list = _provider.getList(batchContext);
			if (list != null) {
				for (int index = 0, listLength = list.getLength(); index < listLength; index++) {
					Node nextNode = list.item(index);

					// A Document in the node set, as from the XPath "/", is replaced by its root
					// element so it can be searched like any other element.
					if (nextNode instanceof Document) {
						nextNode = ((Document) nextNode).getDocumentElement();
					}
					if (nextNode instanceof Element) {
						Element nextElement = (Element) nextNode;
						boolean decryptedSomething = false;

						// getTargetSpecifier reads the selection that getList has just advanced
						// to, so this check must come after getList.
						if (_provider.getTargetSpecifier() != ElementSelection.ENTIRE_ELEMENT) {
							NodeList enclist = nextElement.getElementsByTagNameNS(NL_HTTP_WWW_W3, NL_ENCRYPTED_DATA);
							int count = enclist.getLength();
	
							// The elements are copied first because the list from
							// getElementsByTagNameNS is live: with two EncryptedData children,
							// replacing item(0) would make the second one item(0), and item(1)
							// would then be past the end and the second one would be skipped.
							Element[] encElements = new Element[count];
							for (int i = 0; i < count; i++) {
								encElements[i] = (Element) enclist.item(i);
							}
							for (int i = 0; i < count; i++) {
								Element element = encElements[i];
								_encryption.decryptAndReplace(_document, element, batchContext);
							}
							if (count > 0) {
								decryptedSomething = true;
							}
						} else if (nextElement.getTagName().endsWith (NL_ENCRYPTED_DATA)) {
							// The endsWith test also matches a prefixed name such as
							// xenc:EncryptedData, and it does not check the namespace.
							_encryption.decryptAndReplace(_document, nextElement, batchContext);
							decryptedSomething = true;
						}
						// The report is made per matched node, and the loop then goes on with the
						// next node.
						if (!decryptedSomething) {
							String STR_MSG = WebtoolConstants.get("no.ciphertext.to.decrypt");
							String STR_DETAILS = WebtoolConstants.get("found.no.encrypted.data");
							batchContext.report(MiscError.create(null, -1, STR_MSG, STR_DETAILS, null), false);
						}

					}
				}
			}
		} catch (XPathExpressionException e) {
			throw new XMLSecurityPerformerException (e);
		} catch (KeyStoreException e) {
			throw new XMLSecurityPerformerException (e);
		} catch (XMLSecurityException e) {
			throw new XMLSecurityPerformerException (e);
		}
	}

	@Override
	public Object getResult() {
		// The result is always null; the decryption takes effect only through the changed
		// document.
		return null;
	}

}
