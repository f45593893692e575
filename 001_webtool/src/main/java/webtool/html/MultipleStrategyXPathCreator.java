/*
 * Chains XPath strategies: creators are tried in list order, and the first non-null result wins.
 * An empty list logs a debug message and yields null. Inserting at an index lets a creator take
 * priority over those added earlier; an out-of-range index throws, as ArrayList does.
 * getXPathCreators returns a read-only view.
 */
package webtool.html;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

public class MultipleStrategyXPathCreator extends XPathCreator {

    private final List<XPathCreator> _xpathCreators = new ArrayList<>();
    
    public void addXPathCreator(XPathCreator xpathCreator) {
        _xpathCreators.add(xpathCreator);
    }

    public void addXPathCreator(int index, XPathCreator xpathCreator) {
        _xpathCreators.add(index, xpathCreator);
    }

    public List<XPathCreator> getXPathCreators() {
        return Collections.unmodifiableList(_xpathCreators);
    }
    @Override
    public String createXPath(Node node, List<Node> contextNodes) {
        String xpath = null;
        if (_xpathCreators.size() == 0) {
            Logger.getLogger().debug("No XPathCreator objects provided");
        }
        for (XPathCreator xpathCreator : _xpathCreators) {
            xpath = xpathCreator.createXPath(node, contextNodes);
            if (xpath != null) {
                break;
            }
        }
        return xpath;
    }
}
