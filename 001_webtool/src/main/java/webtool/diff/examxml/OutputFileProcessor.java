/*
 * Parses comparison output XML with Axiom and walks the tree to build a list of ExamXMLRegression
 * entries. Processing instructions open and close regions of inserted or deleted text or elements.
 * A comment opens an attribute change that the next element completes. The current mode is kept in
 * the state field across sibling nodes and recursive calls. getDifferences builds the list, stops
 * adding once it grows past MAX_DIFF_COUNT, then lets mergeDiffs fold neighbouring entries that
 * share a path into one. Paths come from element local names up the parent chain.
 */
package webtool.diff.examxml;

import com.ellelia.util.AppLogger;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.StringUtil;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMComment;
import org.apache.axiom.om.OMContainer;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.om.OMProcessingInstruction;
import org.apache.axiom.om.OMText;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;

import webtool.app.WebtoolConstants;

public class OutputFileProcessor {
	
	/**
	 * The walk stops once the list holds more than this many entries. Since at most one entry is
	 * added per child, the list can end with MAX_DIFF_COUNT + 1 entries before merging.
	 */
	public static int MAX_DIFF_COUNT = 500;
	
	/**
	 * processPI stores a processing-instruction target directly as the new state, so these values
	 * must match the targets used in the input.
	 */
	private static final String STATE_NONE = "";
	private static final String STATE_START_TEXT_INS = "start_ins";
	private static final String STATE_END_TEXT_INS = "end_ins";
	private static final String STATE_START_TEXT_DEL = "start_del";
	private static final String STATE_END_TEXT_DEL = "end_del";
	private static final String STATE_START_ELEM_DEL = "start_elements_deleted";
	private static final String STATE_END_ELEM_DEL = "end_elements_deleted";
	private static final String STATE_START_ELEM_INS = "start_elements_added";
	private static final String STATE_END_ELEM_INS = "end_elements_added";
	private static final String STATE_CHANGED_ATTR = "attr_changed";
	
	private OMElement rootElem;
	
	/**
	 * Kept for the whole walk, not per element. A start marker stays in effect for the following
	 * siblings and, after a recursive call returns, for the parent's remaining children.
	 */
	private String state = STATE_NONE; 
	
    public OutputFileProcessor(InputStream input) throws DetailedMessageException {
    	StAXOMBuilder builder = null;
    	try {
    		XMLStreamReader parser 
    			= XMLInputFactory.newInstance().createXMLStreamReader(input);
    		builder = new StAXOMBuilder(parser);
            rootElem = builder.getDocumentElement();
    	    
    	} catch (XMLStreamException e) {
    		// Parse errors become a DetailedMessageException with a localized message. A factory
    		// configuration error is logged and rethrown below with fixed text.
    		throw new DetailedMessageException(e, 
    				WebtoolConstants.get("failed.to.parse.examxml.output"), e.getMessage()); 
    	} catch (FactoryConfigurationError e) {
    		AppLogger.logException(e);
    		String failedAxiom = "Failed to construct Axiom parser"; 
    		throw new DetailedMessageException(null, failedAxiom, e.getMessage()); 
    	}
    }
	
	public Vector getDifferences() throws DetailedMessageException {
		Vector diffs = new Vector();
		getDifferences(rootElem, diffs);
		mergeDiffs(diffs);
		return diffs;
	}
	
	/**
	 * Depth-first over elem's children. In the neutral state, PIs open a region, comments open an
	 * attribute change and elements are recursed into. Inside a region, each element becomes one
	 * entry and text in text regions becomes a value change, until the closing PI. In the
	 * attribute state, non-element nodes are ignored.
	 */
	private void getDifferences(OMElement elem, Vector diffs) throws DetailedMessageException {
		Iterator itr = elem.getChildren();
		while (itr.hasNext()) {
			if (diffs.size() > MAX_DIFF_COUNT) {
				return;
			}
			OMNode node = (OMNode)itr.next();
			if (node.getType() == OMNode.SPACE_NODE) {
				// ignore whitespace
				continue;
			}
			
			if (STATE_NONE.equals(state)) {
				if (node.getType() == OMNode.PI_NODE) {
					OMProcessingInstruction pi = (OMProcessingInstruction) node;
					processPI(pi);
				} else if (node.getType() == OMNode.COMMENT_NODE) {
					OMComment comment = (OMComment)node;
					// The comment text becomes to. The from value and the final path are filled in
					// when the next element is handled in the STATE_CHANGED_ATTR branch.
					state = STATE_CHANGED_ATTR;
					ExamXMLRegression r = new ExamXMLRegression(ExamXMLRegression.NL_TYPE_CHANGED_ATTR_VALUE, null, 
							comment.getValue(), getXPath(node));
					diffs.add(r);
					continue;
				} else if (node.getType() == OMNode.ELEMENT_NODE) {
					// RECURSE
					getDifferences((OMElement)node, diffs);
				}
			} else if (isStart(state)) {
				if (node.getType() == OMNode.PI_NODE) { 
					OMProcessingInstruction pi = (OMProcessingInstruction) node;
					processPI(pi);
					// The end target that processPI stored is replaced at once with STATE_NONE, so
					// an end state is never kept between nodes.
					if (isEnd(state)) {
						state = STATE_NONE;
					}
				} else if (node.getType() == OMNode.ELEMENT_NODE) {
					try {
						StringWriter sw = new StringWriter();
						node.serialize(sw);
						ExamXMLRegression r = new ExamXMLRegression(getType(state),
								sw.toString(), sw.toString(), 
								getXPath(node));
						diffs.add(r);
					} catch (XMLStreamException e) {
						throw new DetailedMessageException(e, "Failed to serialize element", node.toString()); 
					}
				} else if (node.getType() == OMNode.TEXT_NODE && 
						(STATE_START_TEXT_DEL.equals(state) || STATE_START_TEXT_INS.equals(state))) {
					ExamXMLRegression r = new ExamXMLRegression(ExamXMLRegression.NL_TYPE_CHANGED_ELEM_VALUE, 
							((OMText)node).getText().trim(), ((OMText)node).getText().trim(), 
							getXPath(node));
					diffs.add(r);
				}
			} else if (STATE_CHANGED_ATTR.equals(state)) {
				if (node.getType() == OMNode.ELEMENT_NODE) {
					// The entry made for the preceding comment gets this element's path. This
					// places both entries next to each other with the same xpath, so mergeDiffs
					// copies this entry's from (the element's toString) onto the comment entry and
					// drops this one.
					ExamXMLRegression last = (ExamXMLRegression) diffs.lastElement();
					ExamXMLRegression r = new ExamXMLRegression(ExamXMLRegression.NL_TYPE_CHANGED_ATTR_VALUE, 
						node.toString(), null, getXPath(node));
					last.setXPath(r.getXPath());
					diffs.add(r);
					state = STATE_NONE;
				}
			}
		}
	}
	
	/**
	 * Called only while isStart(state) holds; any other state gives null.
	 */
	private static String getType(String state) {
		if (STATE_START_ELEM_DEL.equals(state)) {
			return ExamXMLRegression.NL_TYPE_ADDED_ELEM;
		} else if (STATE_START_ELEM_INS.equals(state)) {
			return ExamXMLRegression.NL_TYPE_DELETED_ELEM;
		} 
		if (STATE_START_TEXT_DEL.equals(state) || STATE_START_TEXT_INS.equals(state)) {
			return ExamXMLRegression.NL_TYPE_CHANGED_ELEM_VALUE;
		}
		return null;
	}
	
	/**
	 * Enforces the order neutral, then start, then end: a start target is accepted only in the
	 * neutral state, and an end target only after some start. Anything else throws. The kind of an
	 * end is not matched against its start.
	 */
	private void processPI(OMProcessingInstruction piNode) throws DetailedMessageException {
		String pi = piNode.getTarget();
		if (STATE_NONE.equals(state)) {
			if (!isStart(pi)) {
				throw new DetailedMessageException(null, "Unexpected ExamXML output file state", 
						"Found " + pi + " while in state " + state);
			}
			state = pi;
		} else if (isStart(state)) {
			if (!isEnd(pi)) {
				throw new DetailedMessageException(null, "Unexpected ExamXML output file state", 
						"Found " + pi + " while in state " + state);
			}
			state = pi;
		} else if (isEnd(state)) {
			throw new DetailedMessageException(null, "Unexpected state", 
					"Internal Error: Should not be in end state! Found " + pi + " while in state " + state);
		}
	}
	
	/**
	 * Builds paths such as /root/a/b from element local names. A text or comment node adds
	 * nothing, so it gets its parent element's path. Sibling positions and namespaces are left
	 * out, so siblings with the same name share a path.
	 */
	private String getXPath(OMNode node) {
		StringBuffer sb = new StringBuffer();
		getXPath(node, sb);
		return sb.toString();
	}
	
	private void getXPath(OMNode node, StringBuffer sb) {
		OMContainer parent = node.getParent();
		// Recursion stops at the first parent that is not an OMNode.
		if (parent instanceof OMNode) {
			OMNode parentNode = (OMNode)parent;
			getXPath(parentNode, sb);
		}
		if (node.getType() == OMNode.ELEMENT_NODE) {
			OMElement elem = (OMElement)node;
			sb.append("/"); //$NON-NLS-1$
			sb.append(elem.getLocalName());
		}
	}
	
	/**
	 * Single pass. If an entry is not an added or deleted element and has the same xpath as the
	 * kept previous entry, its from (attribute change) or its to (other types) is copied onto the
	 * previous entry, and it is removed. prev is then reset, so at most two entries merge. For
	 * example, A(to=comment) and B(from=element) at /r/x become one A.
	 */
	private void mergeDiffs(Vector diffs) {
		Iterator itr = diffs.iterator();
		ExamXMLRegression prev = null;
		while (itr.hasNext()) {
			ExamXMLRegression cur = (ExamXMLRegression)itr.next();
			if (prev != null) {
				if (!ExamXMLRegression.NL_TYPE_ADDED_ELEM.equals(cur.getType()) && 
						!ExamXMLRegression.NL_TYPE_DELETED_ELEM.equals(cur.getType()) && 
						StringUtil.equals(prev.getXPath(), cur.getXPath())) {
					if (ExamXMLRegression.NL_TYPE_CHANGED_ATTR_VALUE.equals(cur.getType())) {
						prev.setFrom(cur.getFrom());
					} else {
						prev.setTo(cur.getTo());
					}
					itr.remove();
					prev = null;
				} else {
					prev = cur;
				}
			} else {
				prev = cur;
			}
			// if this is element ins or del - do not show 'from'
			if (ExamXMLRegression.NL_TYPE_ADDED_ELEM.equals(cur.getType()) || 
					ExamXMLRegression.NL_TYPE_DELETED_ELEM.equals(cur.getType())) {
				cur.setFrom(null);
			}
		}
	}

	/**
	 * STATE_NONE and STATE_CHANGED_ATTR count as neither start nor end.
	 */
	private static boolean isStart(String state) {
		if (STATE_START_TEXT_DEL.equals(state) ||
				STATE_START_TEXT_INS.equals(state) || 
				STATE_START_ELEM_DEL.equals(state) || 
				STATE_START_ELEM_INS.equals(state)) {
			return true;
		}
		return false;
	}
	
	private static boolean isEnd(String state) {
		if (STATE_END_TEXT_DEL.equals(state) ||
				STATE_END_TEXT_INS.equals(state) || 
				STATE_END_ELEM_DEL.equals(state) || 
				STATE_END_ELEM_INS.equals(state)) {
			return true;
		}
		return false;
	}
}
