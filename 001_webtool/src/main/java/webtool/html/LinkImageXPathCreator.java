/*
 * For an a element, tries each img descendant in document order, not just direct children, and
 * stops at the first non-null XPath that createXPathForLink returns; other nodes, or links without
 * a usable image, give null.
 */
package webtool.html;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LinkImageXPathCreator extends AbstractLinkImageAltXPathCreator {

    @Override
    public String createXPath(Node node, List<Node> contextNodes) {
        String xpath = null;
        if (hasTag(node, "a")) {
            Element link = (Element)node;
            NodeList images = link.getElementsByTagName("img");
            int imageCount = images.getLength();
            for (int i = 0; i < imageCount && xpath == null; ++i) {
                Element image = (Element)images.item(i);
                xpath = createXPathForLink(link, image, contextNodes);
            }
        }
        return xpath;
    }
}
