package webtool.xml.encryption;

import java.security.KeyStoreException;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webtool.tool.ErrorOutputBatchContext;
import webtool.xml.security.XMLSecurityPerformer;
import webtool.xml.security.XMLSecurityPerformerException;

/**
 * This performer encrypts XML with an Encryption.
 */
public class Encrypter
	implements XMLSecurityPerformer {

	/**
	 * Encrypts each selected node, either as a whole element or only its content.
	 */
	private ElementSelectionInfoProvider _provider;
	private Encryption _encryption;
	private Document _document;

	private boolean result = true;

	/**
	 * @param provider provides the set of elements to encrypt.
	 * @param encryption the Encryption/to use.
	 */
	public Encrypter(ElementSelectionInfoProvider provider,
		Encryption encryption,
		Document document ){

		_provider = provider;
		_encryption = encryption;
		_document = document;
	}

	/**
	 * @inheritDoc
	 */
	public boolean hasNext() {
		// False once an encryption call returns false, which stops further batches.
		return (_provider.hasNext() && result ? true : false);
	}

	/**
	 * @inheritDoc
	 */
	public void perform( ErrorOutputBatchContext batchContext )
		throws XMLSecurityPerformerException {

			try {
				NodeList list = _provider.getList( batchContext );

				// A null list encrypts nothing and leaves result unchanged.
				if( list != null ) {
					int listLength = list.getLength();
					for( int index = 0; index < listLength; index ++ ) {
						Node nextNode = list.item( index );
						// A selected Document node is replaced by its root element.
						if (nextNode instanceof Document) {
							nextNode = ((Document)nextNode).getDocumentElement();
						}
						// Nodes that are not elements, such as text or attributes, are skipped.
						if (nextNode instanceof Element) {
							Element nextElement = (Element) nextNode;

							// 0 selects the whole element, otherwise only its content
							if (_provider.getTargetSpecifier() == 0) {
								// A failed call clears result, and a later success in the
								// same list does not restore it.
								result = _encryption.encryptElementAndReplace(_document, nextElement, batchContext) && result;
							} else {
								result = _encryption.encryptContentAndReplace(_document, nextElement, batchContext) && result;
							}
						}
					}
				}
			} catch (XPathExpressionException e) {
				throw new XMLSecurityPerformerException (e);
			} catch (KeyStoreException e1) {
				throw new XMLSecurityPerformerException (e1);
			}

		}

	/**
	 * @inheritDoc
	 */
	public Object getResult() {
		return (new Boolean(result));
	}
}
