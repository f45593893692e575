/*
 * Evaluates XPath expressions against DOM nodes through Xalan's XPathAPI and stores each resulting
 * node list in a map keyed by the pair of context node and expression text. evaluate checks that
 * map first and stores only successful results, so a failing expression is retried on each call
 * and yields null. The two checking methods use findFirstMatch, which calls evaluate on each
 * context node in order until one gives a non-empty list, then test that list against an expected
 * node.
 */
package webtool.html;

import com.ellelia.xml.NodeListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.xpath.NodeSet;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Caches the results of XPath evaluations.
 */
public class CachingXPathEvaluator {
    private final Map<EvaluationInput, NodeList> _results;

    public CachingXPathEvaluator() {
        _results = new HashMap<EvaluationInput, NodeList>();
    }

    public NodeList evaluate(Node contextNode, String xpath) {
        EvaluationInput input = new EvaluationInput(contextNode, xpath);
        NodeList result = findCachedResult(input);

        if (result == null) {
            try {
                result = XPathAPI.selectNodeList(contextNode, xpath);
                cacheResult(input, result);
            } catch (TransformerException e) {
                Logger.getLogger().debug(
                        "Error evaluating xpath " + xpath + ": "
                                + e.toString());
            }
        }

        return result;
    }

    private NodeList findCachedResult(EvaluationInput input) {
        return _results.get(input);
    }

    private void cacheResult(EvaluationInput input, NodeList result) {
        _results.put(input, result);
    }

    public boolean isUnambiguous(String xpath, Node expectedNode,
            List<Node> contextNodes) {
        NodeList result = findFirstMatch(xpath, expectedNode, contextNodes);

        return NodeListUtil.contentEquals(result, new Node[] { expectedNode });
    }

    public boolean isFoundInExpectedContextFirst(String xpath,
            Node expectedNode, List<Node> contextNodes) {
        NodeList result = findFirstMatch(xpath, expectedNode, contextNodes);

        // True when NodeListUtil.indexOf gives a non-negative position for expectedNode in the
        // first non-empty result, even if other nodes matched alongside it.
        if (NodeListUtil.indexOf(result, expectedNode) >= 0) {
            return true;
        }

        return false;
    }

    private NodeList findFirstMatch(String xpath, Node expectedNode,
            List<Node> contextNodes) {
        // With no context nodes, the expected node's owner document becomes the only context; only
        // the local parameter is reassigned, so the caller's list is untouched.
        if (contextNodes == null || contextNodes.isEmpty()) {
            contextNodes = new ArrayList<Node>();
            contextNodes.add(expectedNode.getOwnerDocument());
        }

        NodeList result = new NodeSet();
        Iterator<Node> it = contextNodes.iterator();

        // Contexts [A, B, C] where the xpath matches nothing under A and two nodes under B return
        // B's two nodes, and C is never evaluated.
        while (it.hasNext() && (result.getLength() == 0)) {
            Node contextNode = it.next();

            result = evaluate(contextNode, xpath);
            // A failed evaluation becomes an empty set so the loop test can call getLength and
            // move on to the next context.
            if (result == null) {
                result = new NodeSet();
            }
        }
        return result;
    }

    private static class EvaluationInput {
        private static final String NL_TO_STRING_FORMAT = "(%s, %s)";

        private Node _contextNode;
        private String _xpath;

        public EvaluationInput(Node contextNode, String xpath) {
            _contextNode = contextNode;
            _xpath = xpath;
        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;

            if (obj instanceof EvaluationInput) {
                EvaluationInput input = (EvaluationInput) obj;

                // Context nodes match by DOM isSameNode, so two distinct but structurally equal
                // nodes get separate cache entries.
                result = (_contextNode.isSameNode(input._contextNode)) &&
                    _xpath.equals(input._xpath);
            }

            return result;
        }

        @Override
        public int hashCode() {
            return _contextNode.hashCode() + _xpath.hashCode();
        }

        @Override
        public String toString() {
            return String.format(NL_TO_STRING_FORMAT,
                    _contextNode.toString(), _xpath);
        }
    }
}
