/*
 * Builds an XPath that picks out a DOM element by its whitespace-normalized text, for elements
 * outside a small set of structural and form-container tags. The candidate path is first checked
 * against the expected context nodes through the inherited caching evaluator. It is then evaluated
 * over the whole owning document to learn the element's 1-based position among all matches, and
 * that position is appended when needed. It returns null whenever no such path applies.
 */
package webtool.html;

import com.ellelia.util.StringUtil;
import com.ellelia.xml.xpath.XPathUtil;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TextXPathCreator
extends XPathCreator {
	// must stay sorted, it is searched with Arrays.binarySearch
	private static final String[] TAGS_TO_IGNORE = new String[] {
		"body",
		"form",
		"head",
		"html",
		"select",
		"textarea",
	};
	
	private static boolean isIgnoredTag(String tagName) {
		// Lowercased because the binary search is case-sensitive and the ignore list holds only
		// lowercase names.
		tagName=tagName.toLowerCase();
		if (Arrays.binarySearch(TAGS_TO_IGNORE, tagName) >= 0) {
			return true;
		}
		return false;
	}
	
	private static final String NL_XPATH_FORMAT="/descendant::%s[normalize-space(.)=%s]";
	private static final String NL_XPATH_INDEX_FORMAT="[%d]";
	
	public TextXPathCreator() { }
	
	public String createXPath(Node matchingNode, List<Node> contextNodes) {
		String xpath=null;
		if (matchingNode instanceof Element) {
			Element element=(Element)matchingNode;
			String tagName=element.getNodeName();
			if (!isIgnoredTag(tagName)) {
				String text=element.getTextContent();
				if (!StringUtil.isWhitespace(text)) {
					String normalizedText=XPathUtil.normalizeSpace(text);
					String textLiteral=XPathUtil.quoteLiteralString(normalizedText);
					String potentialXPath=String.format(NL_XPATH_FORMAT, element.getTagName(), textLiteral);
					if (this.isFoundInExpectedContextFirst(potentialXPath, matchingNode, contextNodes)) {
						NodeList results=this.evaluate(matchingNode.getOwnerDocument(), potentialXPath);
						int resultsLength=results.getLength();
						int xpathIndex=XPathUtil.xpathIndexOf(results, matchingNode);
						if (xpathIndex >= 1) {
							xpath=potentialXPath;
							// The index is left off only when the element is the sole match. For
							// example, with 3 matches and the node second, the path gets "[2]";
							// first of 3 gets "[1]".
							if (xpathIndex != 1 || resultsLength != 1) {
								xpath+=String.format(NL_XPATH_INDEX_FORMAT, xpathIndex);
							}
						}
					}
				}
			}
		}
		return xpath;
	}
}
