/*
 * Builds an XPath that singles out an element by its attribute values, adding one attribute test
 * at a time in the order given and returning the first candidate the inherited isUnambiguous check
 * accepts, or null if none passes. A node filter limits which elements are tried, and a flag swaps
 * the tag name for '*'.
 */
package webtool.html;

import com.ellelia.util.StringUtil;
import com.ellelia.xml.xpath.XPathUtil;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

public class AttributeXPathCreator extends XPathCreator {
    private static final String NL_AND_OPERATOR = " and ";
    private static final String NL_XPATH_FORMAT = "/descendant::%s[%s]";

    private boolean _matchAnyTagName;
    private NodeFilter _nodeFilter;
    private String[] _attributes;

    public AttributeXPathCreator(boolean matchAnyTagName,
            NodeFilter nodeFilter, String... attributes) {
        _matchAnyTagName = matchAnyTagName;
        _nodeFilter = nodeFilter;

        // A null filter is replaced by one that accepts every node, so shouldTryNode needs no null
        // check.
        if (nodeFilter == null) {
            _nodeFilter = new NodeFilter() {
                @Override
                public short acceptNode(Node node) {
                    return FILTER_ACCEPT;
                }
            };
        }

        _attributes = attributes;
    }

    public AttributeXPathCreator(String... attributes) {
        this(false, null, attributes);
    }

    @Override
    public String createXPath(Node node, List<Node> contextNodes) {
        String xpath = null;

        if (node instanceof Element && shouldTryNode(node)) {
            Element element = (Element) node;
            // With the flag set the step is '*', so the tests compare against elements of any tag.
            String tagName = _matchAnyTagName ? "*" : element.getTagName();
            StringBuffer criteria = new StringBuffer();

            // Criteria build up and the loop ends at the first accepted path: for ("id", "name")
            // it tries [@id=...] alone, adding " and @name=..." only if rejected; blank or missing
            // attributes are skipped.
            for (int i = 0; i < _attributes.length && (xpath == null); i++) {
                String attribute = _attributes[i];
                String value = element.getAttribute(attribute);

                if (!StringUtil.isWhitespace(value)) {
                    if (criteria.length() > 0) {
                        criteria.append(NL_AND_OPERATOR);
                    }

                    value = XPathUtil.quoteLiteralString(value);

                    criteria.append("@");
                    criteria.append(attribute);
                    criteria.append("=");
                    criteria.append(value);

                    String potentialXPath = String.format(NL_XPATH_FORMAT,
                            tagName, criteria.toString());

                    if (isUnambiguous(potentialXPath, node, contextNodes)) {
                        xpath = potentialXPath;
                    }
                }
            }
        }

        return xpath;
    }

    private boolean shouldTryNode(Node node) {
        // Only FILTER_ACCEPT counts; FILTER_SKIP and FILTER_REJECT both keep the node from being
        // tried.
        if (_nodeFilter.acceptNode(node) == NodeFilter.FILTER_ACCEPT) {
            return true;
        }

        return false;
    }
}
