package webtool.xml.encryption;

import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.util.Branch;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.xml.xpath.XPathFactoryCache;

import java.text.ParseException;
import java.util.Iterator;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import webtool.app.WebtoolConstants;
import webtool.tool.ErrorOutputBatchContext;

/**
 * Hands out selections one at a time, evaluating each XPath against the document.
 */
public class ElementSelectionInfoProvider {
	private static final String STR_NO_DOCUMENT_NODES = WebtoolConstants.get("no.document.nodes.matched");

	private Iterator<ElementSelection> _selections;
	private ElementSelection _currentSelection;
	private Branch _branch;
	private Document _document;

	public ElementSelectionInfoProvider(Iterator<ElementSelection> selections, Document document, Branch branch) {
		_selections = selections;
		_branch = branch;
		_document = document;
	}

	/**
	 * Returns list of applicable nodes according to current selection under
	 * consideration
	 * 
	 * @param batchContext
	 * @return NodeList
	 * @throws XPathExpressionException
	 */
	public NodeList getList(ErrorOutputBatchContext batchContext) throws XPathExpressionException {
		// Throws NoSuchElementException when no selection is left, so hasNext must be checked
		// first; the getters below read the selection set here.
		_currentSelection = _selections.next();

		String xPath = null;
		try {
			xPath = VariableResolverUtil.resolve(_currentSelection.getXPath(), new BatchVariableResolver(batchContext),
					_branch);
		} catch (ParseException e) {
			// If variables cannot be resolved, the parse error is reported to the caller.
			throw new XPathExpressionException(e);
		}

		// The expression is evaluated with the root element as context node, not the document
		// node.
		NodeList list = (NodeList) XPathFactoryCache.getFactory().newXPath().evaluate(xPath,
				_document.getDocumentElement(), XPathConstants.NODESET);

		if (list.getLength() == 0) {
			// no match is only logged as a warning, not reported as an error
			Logger.getLogger().warn(STR_NO_DOCUMENT_NODES + " " + xPath);
		}

		return list;
	}

	/**
	 * @return true if there are more selections to process
	 */
	public boolean hasNext() {
		return _selections.hasNext();
	}

	/**
	 * @return the target specifier of the current selection
	 */
	public int getTargetSpecifier() {
		return _currentSelection.getTargetSpecifier();
	}

	/**
	 * @return true if current selection is an XML protection XPath rather than
	 *         applicability XPath
	 */
	public boolean getIsProtectionXPath() {
		return _currentSelection.getIsProtectionXPath();
	}
}
