package webtool.html;

import com.ellelia.util.StringUtil;
import com.ellelia.xml.xpath.XPathUtil;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates unambiguous XPaths for links that contain images. It tries to use the
 * alt text attribute of the image. If it finds the alt text and the XPath
 * resolves unambiguously, then return an XPath, otherwise returns null
 */
abstract class AbstractLinkImageAltXPathCreator extends XPathCreator {
    /**
     * Tag names compared case-insensitively by hasTag.
     */
    protected static final String NL_HYPERLINK_TAG = "a";
    protected static final String NL_IMG_TAG = "img";

    private static final String NL_XPATH_FORMAT = "/descendant::%s[%s/@alt="
            + "%s]";

    private static final String NL_ALT_ATTRIBUTE = "alt";

    /**
     * Case-insensitive tag test. Any node that is not an Element, such as text, gives false.
     */
    protected static boolean hasTag(Node node, String tagName) {
        boolean result = false;

        if (node instanceof Element) {
            tagName = tagName.toLowerCase();

            Element element = (Element) node;
            String elementTagName = element.getTagName().toLowerCase();

            result = elementTagName.equals(tagName);
        }

        return result;
    }

    protected String createXPathForLink(Element link, Element image,
            List<Node> contextNodes) {
        String xpath = null;
        String altValue = image.getAttribute(NL_ALT_ATTRIBUTE);

        if ((image.getParentNode() == link) && !StringUtil.isWhitespace(altValue)) {
            String potentialXPath = String.format(NL_XPATH_FORMAT,
                    link.getTagName(), image.getTagName(),
                    XPathUtil.quoteLiteralString(altValue));

            if (isUnambiguous(potentialXPath, link, contextNodes)) {
                xpath = potentialXPath;
            }
        }

        return xpath;
    }
}
