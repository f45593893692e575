/*
 * Handles an img whose direct parent is an a element by building the XPath from that link and
 * image; any other node gives null.
 */
package webtool.html;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ImageInLinkXPathCreator extends AbstractLinkImageAltXPathCreator {

    @Override
    public String createXPath(Node node, List<Node> contextNodes) {
        String xpath = null;
        if (hasTag(node, "img") && hasTag(node.getParentNode(), "a")) {
            Element link = (Element)node.getParentNode();
            Element image = (Element)node;
            xpath = createXPathForLink(link, image, contextNodes);
        }
        return xpath;
    }
}
