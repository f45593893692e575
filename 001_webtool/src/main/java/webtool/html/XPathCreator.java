package webtool.html;

import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath utility to get XPaths that represent the given DOM Node.
 */
public abstract class XPathCreator 
{
	/**
	 * The order of preference comes from PREFERRED_ATTRIBUTES, not from the order of these
	 * constants.
	 */
	private static final String NL_ACTION="action";
	private static final String NL_CLASS="class";
	private static final String NL_ID="id";
	private static final String NL_NAME="name";
	private static final String NL_TITLE="title";
	private static final String NL_TYPE="type";
	private static final String NL_VALUE="value";

	/**
	 * Ordered list of preferred attributes to be used in xpath creation.
	 */
	public static final String[] PREFERRED_ATTRIBUTES={
		NL_ID,
		NL_NAME,
		NL_VALUE,
		NL_TYPE,
		NL_ACTION,
		NL_TITLE,
		NL_CLASS
	};
	
	// WebLocator builders
	public static final int HOOK_LOCATOR=0;
	/**
	 * These codes are the entries of the two order arrays below, so each must stay distinct.
	 */
	public static final int ID_LOCATOR=1;                  // DOM id attribute
	public static final int NAME_LOCATOR=2;                // DOM name attribute
	public static final int ATTRIBUTE_XPATH_LOCATOR=3;    // preferred attribute xpath
	public static final int POSITION_XPATH_LOCATOR=4;     // position xpath
	public static final int TEXT_LOCATOR=5;               // text xpath
	public static final int LINK_IMAGE_LOCATOR=6;
	public static final int IMAGE_IN_LINK_LOCATOR=7;
	public static final int BUTTON_TEXT_LOCATOR=8;        // button text

	// ordered xpath builders
	public static int[] locatorBuildersOrder = {
		HOOK_LOCATOR,
		ID_LOCATOR,
		NAME_LOCATOR,
		ATTRIBUTE_XPATH_LOCATOR,
		POSITION_XPATH_LOCATOR
	};

	/**
	 * For user actions, text- and button-based locators are tried before id and name. The position
	 * xpath stays last in both orders, as the fallback.
	 */
	public static int[] userActionLocatorBuildersOrder = {
		HOOK_LOCATOR,
		BUTTON_TEXT_LOCATOR,
		TEXT_LOCATOR,
		ID_LOCATOR,
		NAME_LOCATOR,
		LINK_IMAGE_LOCATOR,
		IMAGE_IN_LINK_LOCATOR,
		ATTRIBUTE_XPATH_LOCATOR,
		POSITION_XPATH_LOCATOR
	};

	/**
	 * Only subclasses create instances.
	 */
	protected XPathCreator() { }

	/**
	 * Gets an xpath that is unique to the given node.
	 * @param matchingNode XPath must identify this node.
	 * @param contextNodes XPath must not match any other nodes.
	 * @return xpath for node
	 */
	public abstract String createXPath(Node matchingNode, List<Node> contextNodes);

	/**
	 * Every evaluation made by one creator goes through this one evaluator. Subclasses reach it
	 * only through the three methods below.
	 */
	private final CachingXPathEvaluator _evaluator=new CachingXPathEvaluator();
	
	/**
	 * Returns the nodes matched by xpath, evaluated from contextNode.
	 */
	protected NodeList evaluate(Node contextNode, String xpath) {
		return this._evaluator.evaluate(contextNode, xpath);
	}
	
	/**
	 * Delegates to the evaluator, with the same contextNodes contract as createXPath.
	 */
	protected boolean isUnambiguous(String xpath, Node matchingNode, 
																  List<Node> contextNodes) {
		return this._evaluator.isUnambiguous(xpath, matchingNode, contextNodes);
	}
	
	/**
	 * @param xpath xpath to evaluate
	 * @param matchingNode node to use as context
	 * @param contextNodes Nodes in expected the context -- all nodes should exist
	 * in the same context, however the context may not be unique
	 * @return true if the context nodes come before any others when evaluating the
	 * XPath statement.  note that is it possible that there may be additional nodes
	 * in the given context (all from the same context, but in addition matched by
	 * the xpath.
	 */
	protected boolean isFoundInExpectedContextFirst(String xpath, Node matchingNode, 
																								  List<Node> contextNodes) {
		return this._evaluator.isFoundInExpectedContextFirst(xpath, matchingNode, contextNodes);
	}
}
