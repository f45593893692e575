package webtool.traffic;

import com.ellelia.data.ControlKey;
import com.ellelia.net.mq.MQMessagingUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Util for creating stub based on traffic viewer model.
 */
public class TrafficViewerStubCreationUtil {
	/**
	 * XPath expression that is true if it's executed on a SOAP request starting the named operation. 
	 */
	static final String NL_LOCAL_NAME_ENVELOPE_BODY_CHILD = "local-name(/*/*[local-name(.)=\"Body\"]/*)=\"";
	/**
	 * XPath expression that is true if it's executed on a SOAP request containing the node matching
	 * named operation inside the SOAP body element.
	 */
	static final String NL_LOCAL_NAME_ANY_BODY_CHILD = "local-name(//*[local-name(.)=\"Body\"]/*)=\""; 
	
	private static final String NL_BODY  = "Body";
	
	/**
	 * Loads stub creation data from the traffic viewer's last test run.
	 * 
	 * @param trafficViewer traffic viewer to process
	 * @return stub creation data loaded from traffic viewer model
	 */
	public static TrafficViewerStubCreationData getStubCreationData(TrafficViewer trafficViewer) {
		TrafficViewerStubCreationData data = new TrafficViewerStubCreationData();
		// Only the run returned by getLastRun is used. That is the first entry of getTestRuns.
		TestRun lastRun = getLastRun(trafficViewer);
		if (lastRun != null) {
			decomposeTestRun(lastRun, data);
		}
		return data;
	}

	/**
	 * @param trafficViewer traffic viewer to check
	 * @return if traffic viewer has traffic
	 */
	public static boolean hasTraffic(TrafficViewer trafficViewer) {
		boolean ret = false;
		TestRun lastRun = getLastRun(trafficViewer);
		if (lastRun != null) {
			// Traffic counts as present only when the run has a selected key, whatever its control
			// keys hold.
			ControlKey key = lastRun.getLastSelectedKey();
			ret = key != null;
		}
		return ret;
	}

	/**
	 * @param trafficViewer traffic viewer to check
	 * @return found last traffic viewer's test run or null if none found
	 */
	private static TestRun getLastRun(TrafficViewer trafficViewer) {
		TestRun lastRun = null;
		Vector<TestRun> runs = trafficViewer.getTestRuns();
		if (runs != null) {
			Iterator<TestRun> it = runs.iterator();
			if (it.hasNext()) {
				// Only the first element is examined; if it is not a TestRun, the result is null
				// even when later elements are.
				Object obj = (Object) it.next();
				if (obj instanceof TestRun) {
					lastRun = (TestRun) obj;
				}
			}
		}
		return lastRun;
	}

	/**
	 * Finds traffic in given test run and appends it to given stub creation context. 
	 *  
	 * @param testRun test run with traffic to append to stub creation data
	 * @param data data model
	 */
	private static void decomposeTestRun(TestRun testRun, TrafficViewerStubCreationData data) {
		ControlKey[] keys = testRun.getControlKeys();
		if (keys == null) {
			return;
		}
		for (int i = 0; i < keys.length; i++) {
			ControlKey key = keys[i];
			Sequence sequence = testRun.getSequence(key);
			decomposeSequence(sequence, data, key);
		}
	}

	/**
	 * Creates stub for one sequence.
	 * 
	 * @param sequence sequence from viewer
	 * @param data data model
	 * @param key
	 */
	private static void decomposeSequence(Sequence sequence, TrafficViewerStubCreationData data, ControlKey key) {
		InvocationKey[] keys = sequence.getInvocationKeys();
		if (keys == null) {
			return;
		}
		for (int i = 0; i < keys.length; i++) {
			Invocation invocation = sequence.getInvocation(keys[i]);
			if (invocation != null) {
				data.addInvocation(key, invocation);
			}
		}
		// Runs after every sequence over all parts gathered so far, so the call for the last
		// sequence covers the whole run.
		data.processUrlParameters(true);
	}
	
	/**
	 * Converts request string to document
	 * 
	 * @param request request as string to convert
	 * @return request as DOM document
	 */
	public static Document getDocument(String request) {
		if (request == null) {
			return null;
		}

		// Every failure yields null. Malformed, non-XML payloads are logged at debug level only;
		// read and parser-setup failures are logged at warn and error.
		try {
			return XMLUtil.buildDocument(new StringReader(request));
		} catch (IOException e) {
			Logger.getLogger().warn("Failed to read request XML", e);
		} catch (ParserConfigurationException e) {
			Logger.getLogger().error("XML parsing error", e);
		} catch (SAXException e) {
			Logger.getLogger().debug("Request is not well-formed XML", e);
		}
		return null;
	}

	/**
	 * Returns XPath expression for the operation of the first request in a stub creation data set. 
	 * 
	 * @param data data model
	 * @return XPath expression for the operation of the first request, or null if none found
	 */
	protected static String getOperationXPath(TrafficViewerStubCreationData data) {
		// Only the first request decides the XPath; with no requests getRequest(0) returns null,
		// and so does this method.
		return getOperationXPath(data.getRequest(0));
	}

	/**
	 * Returns XPath expression that is true if validated on a SOAP document containing given
	 * SOAP request for above described operation.
	 *   
	 * @param request sample SOAP request invoking the operation
	 * @return XPath expression that is true if validated on a SOAP document containing given SOAP request for above described operation
	 */
	public static String getOperationXPath(String request) {
		if (!StringUtil.hasContent(request)) {
			return null;
		}
		Document doc = getDocument(request);
		if (doc == null) {
			return null;
		}
		String operationName = getOperationName(doc);
		if (!StringUtil.hasContent(operationName)) {
			return null;
		}
		String xpath = NL_LOCAL_NAME_ENVELOPE_BODY_CHILD + operationName + "\"";
		// The strict form is preferred. If it is false for the sample, for example because the
		// envelope is not the root, the match-any-depth form is used instead.
		if (!((Boolean) eval(doc, xpath)).booleanValue()) {
			xpath = NL_LOCAL_NAME_ANY_BODY_CHILD + operationName + "\"";
		}
		return xpath;
	}

	/**
	 * Returns the name of the SOAP operation executed in given data set
	 * 
	 * @param data stub creation context
	 * @return operations executed in given data set
	 */
	protected static String getOperationName(TrafficViewerStubCreationData data) {
		String ret = null;
		// Empty data gives null without parsing anything.
		if (data.getSize() > 0) {
			ret = getOperationName(data.getRequest(0));
		}
		return ret;
	}

	/**
	 * Returns the name of the SOAP operation executed for given SOAP request.
	 * 
	 * @param request sample request invoking the SOAP operation
	 * @return operation executed (invoked) with given SOAP request
	 */
	public static String getOperationName(String request) {
		if (!StringUtil.hasContent(request)) {
			return null;
		}
		return getOperationName(getDocument(request));
	}

	/**
	 * Returns the name of the SOAP operation executed for given parsed SOAP request.
	 * 
	 * @param doc SOAP request as DOM document
	 * @return operation executed (invoked) with given SOAP request
	 */
	public static String getOperationName(Document doc) {
		String ret = null;

		if (doc != null) {
			Element bodyChild = getBodyChild(doc);
			if (bodyChild != null) {
				ret = bodyChild.getLocalName();
			}
			// With no SOAP body child, the root element's local name is taken as the operation,
			// which covers plain XML payloads.
			if (ret == null)
				return doc.getDocumentElement().getLocalName();
		}
		return ret;
	}

	/**
	 * @param doc SOAP request as DOM document
	 * @return first child element of SOAP body element
	 */
	private static Element getBodyChild(Document doc) {
		Element ret = null;
		if (doc != null) {
			Element el = doc.getDocumentElement();
			NodeList nodes = el.getChildNodes();

			Element body = null;
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				// Body is matched by local name alone, in any namespace, and only among the root's
				// direct children; the first match wins.
				if (node instanceof Element && StringUtil.equals(node.getLocalName(), NL_BODY)) {
					body = (Element) node;
					break;
				}
			}
			
			// Handling for MQ traffic. 
			if (body == null && MQMessagingUtil.isMQWrappedMessage(doc)) {
				body = getWrappedBody(doc);
			}

			if (body != null) {
				nodes = body.getChildNodes();
				// Text and whitespace nodes are skipped; the first element child of Body is the
				// operation element.
				for (int i = 0; i < nodes.getLength(); i++) {
					Node node = nodes.item(i);
					if (node instanceof Element) {
						ret = (Element) node;
						break;
					}
				} // end: for all body children
			}
			// end: if body != null
		}
		// end: if doc != null
		return ret;
	}

	/**
	 * Used by MQ stubs, where the envelope could be embedded in the MQ Header 
	 *  
	 * @param doc Document 
	 * @return Body Element
	 */
	private static Element getWrappedBody(Document doc) {
		// Finds Body elements at any depth, but only one in the SOAP envelope namespace is
		// accepted; the first in document order wins.
		String selectBody = "//*[local-name()=\"" + NL_BODY + "\"]" ;
		Object listObject = eval(doc, selectBody);
		if (listObject != null && listObject instanceof NodeList) {
			NodeList nodelist = (NodeList)listObject;
			int size = nodelist.getLength();
			for (int i = 0; i < size; i++) {
				Node item = nodelist.item(i);
				if (XMLUtil.isSoapEnvelopeNamespace(item.getNamespaceURI())) {
					return (Element) item;
				}
			}
		}
		return null;
	}

	private static Object eval(Document doc, String xpath) {
		try {
			// Node sets come back as NodeList and booleans as Boolean; anything else is returned
			// as XObject.object(). A failed expression yields null.
			XObject eval = XPathAPI.eval(doc, xpath);
			int type = eval.getType();
			if (type == XObject.CLASS_NODESET) {
				return eval.nodelist();
			} else if (type == XObject.CLASS_BOOLEAN) {
				return eval.bool() ? Boolean.TRUE : Boolean.FALSE;
			} else {
				return eval.object();
			}
		} catch (TransformerException e) {
			Logger.getLogger().warn("Failed to execute xpath", e);
		}
		return null;
	}
}
