/*
 * Sets up a Xerces DOMParser to build HTML documents, then patches the parsed DOM so form fields
 * carry explicit attributes. configureParser sets the document class property and turns namespaces
 * off, then applies the features queued by addFeature in the order they were added. Either SAX
 * exception from those calls becomes a RuntimeException. modifyDocument runs three passes: inputs
 * lacking a value get an empty one, checkbox and radio inputs lacking checked get "false", and
 * every textarea gets a value copied from its text. Features must be queued before configureParser
 * is called to take effect.
 */
package melririx.common.html;

import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;

import java.util.Iterator;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class HTMLDomParserConfigurator {
	private static final String NL_CHECKBOX = "checkbox";
	private static final String NL_CHECKED = "checked";
	private static final String NL_FALSE = "false";
	private static final String NL_HTTP_APACHE_ORG_DOCUMENT_CLASS_NAME = "http://apache.org/xml/properties/dom/document-class-name";
	private static final String NL_HTTP_XML_ORG_SAX_FEATURES_NAMESPACES = "http://xml.org/sax/features/namespaces";
	private static final String NL_INPUT = "input";
	private static final String NL_ORG_APACHE_HTML_DOM_HTMLDOCUMENTIMPL = "org.apache.html.dom.HTMLDocumentImpl";
	private static final String NL_RADIO = "radio";
	private static final String NL_TEXTAREA = "textarea";
	private static final String NL_TYPE = "type";
	private static final String NL_VALUE = "value";

	/**
	 * Pairs a SAX feature URI with the state it is set to; configureParser reads the fields
	 * directly.
	 */
	private class Feature {
		private String featureName;
		private boolean featureState;

		public Feature(String name, boolean state) {
			this.featureName = name;
			this.featureState = state;
		}
	}

	/**
	 * Queued features, applied in insertion order; if a name is added twice, both are set and the
	 * later call comes last.
	 */
	private Vector additionalFeatures = new Vector();

	public void addFeature(String feature, boolean state) {
		additionalFeatures.add(new Feature(feature, state));
	}

	public void configureParser(DOMParser parser) {
		Feature feature;

		try {
			// we specify here to create an HTML document
			parser.setProperty(NL_HTTP_APACHE_ORG_DOCUMENT_CLASS_NAME,
					NL_ORG_APACHE_HTML_DOM_HTMLDOCUMENTIMPL);
			// Namespaces are switched off before the queued features, so a queued feature with
			// this URI is set after it.
			parser.setFeature(NL_HTTP_XML_ORG_SAX_FEATURES_NAMESPACES, false);

			for (Iterator it = additionalFeatures.iterator(); it.hasNext();) {
				feature = (Feature) it.next();
				parser.setFeature(feature.featureName, feature.featureState);
			}
		} catch (SAXNotRecognizedException e) {
			throw new RuntimeException(
					"http://apache.org/xml/properties/dom/document-class-name property not recognized");
		} catch (SAXNotSupportedException e) {
			throw new RuntimeException(
					"http://apache.org/xml/properties/dom/document-class-name property not supported");
		}

	}

	/**
	 * For example, an input with type checkbox and no other attributes ends up with value="" and
	 * checked="false".
	 */
	public void modifyDocument(Document doc) {
		addValueAttributesForInputNodes(doc);
		addCheckedAttributeForCheckboxNodes(doc);
		configureTextareaNodes(doc);
	}

	// we want to add a default value for input nodes that don't have one
	// defined.
	private void addValueAttributesForInputNodes(Document doc) {
		NodeList inputs = doc.getElementsByTagName(NL_INPUT);
		for (int i = 0; i < inputs.getLength(); i++) {
			Node input = inputs.item(i);
			NamedNodeMap atts = input.getAttributes();
			// An existing value attribute, even an empty one, is left unchanged.
			if (atts.getNamedItem(NL_VALUE) == null) {
				((Element) input).setAttribute(NL_VALUE, "");
			}
		}
	}

	// checkbox and radio inputs without a checked attribute get one set to
	// false.
	private void addCheckedAttributeForCheckboxNodes(Document doc) {
		NodeList inputs = doc.getElementsByTagName(NL_INPUT);

		for (int i = 0; i < inputs.getLength(); i++) {
			Node input = inputs.item(i);
			NamedNodeMap atts = input.getAttributes();
			// Inputs with no type attribute are skipped and get no checked attribute.
			Attr type = (Attr) atts.getNamedItem(NL_TYPE);
			if (type != null) {
				String value = type.getValue();
				if (StringUtil.equalsIgnoreCase(value, NL_CHECKBOX)
						|| StringUtil.equalsIgnoreCase(value, NL_RADIO)) {
					// An existing checked attribute is kept whatever its value.
					if (atts.getNamedItem(NL_CHECKED) == null) {
						((Element) input).setAttribute(NL_CHECKED, NL_FALSE);
					}
				}
			}
		}
	}

	// if there is no child of the textarea node as a Text node because it is
	// just empty then the default value should be set to the empty
	// String. Otherwise the value attribute will be set to the value from that
	// Text node
	private void configureTextareaNodes(Document doc) {
		String newValue;
		NodeList inputs = doc.getElementsByTagName(NL_TEXTAREA);
		Element input;
		Node child;

		for (int i = 0; i < inputs.getLength(); i++) {
			input = (Element) inputs.item(i);
			// Reset for each textarea so a value never carries over from the previous one.
			newValue = "";

			NodeList children = input.getChildNodes();
			int len = children.getLength();
			// Only a single Text child supplies the value: a textarea containing abc gets value
			// "abc". With no children the value stays "". A single non-text child, or several
			// children, is logged and the value stays "".
			if (len == 1) {
				child = children.item(0);
				if (child instanceof Text) {
					newValue = ((Text) child).getData();
				} else {
					AppLogger.firewall("Textarea with non-text child");
				}
			} else if (len > 0) {
				AppLogger.firewall("Textarea with more than one child");
			}
			// Set unconditionally, so any value attribute already on the textarea is overwritten.
			input.setAttribute(NL_VALUE, newValue);
		}
	}
}
