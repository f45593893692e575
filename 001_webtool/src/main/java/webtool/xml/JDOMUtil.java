/*
 * Parses XML into JDOM elements from strings, files, streams or tool inputs, and reshapes
 * SOAP-encoded message bodies. Every parse goes through getSAXBuilder, which picks a builder
 * configured in one of two ways. One resolves external entities to empty text. The other switches
 * external DTD and entity loading off. Both then get whitespace ignoring and the DomFactory.
 * buildDocument first reuses a W3C DOM when the input already holds one. resolveSoapReferences
 * walks the Body recursively with a shared stack of id-bearing definition elements, fills each
 * href reference from them and then removes the definitions. Smaller helpers strip comments, drop
 * nil elements, write indented output and map namespace prefixes to URIs and back.
 */
package webtool.xml;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.DOMUsable;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.input.SAXHandler;
import org.jdom.output.XMLOutputter;
import org.vmguys.vmtools.utils.DomFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import webtool.app.WebtoolConstants;
import webtool.tool.WebTool;

/**
 * This class holds utility methods associated with JDOM Elements.
 */
public class JDOMUtil {
	
	// the message strings
	private static final String STR_INCOMMING_SOAP_MESSAGE =
		WebtoolConstants.get("the.incomming.soap.message");
	
	/**
	 * These localized texts are joined in pairs into the JDOMException messages that
	 * resolveSoapRefs2 throws when an href cannot be matched to a definition.
	 */
	private static final String STR_CIRCULAR_REFERENCE_IN =
		WebtoolConstants.get("or.a.circular.reference");

	private static final String STR_INCOMMING_SOAP_MESSAGE2 =
		WebtoolConstants.get("the.incomming.soap.message2");

	private static final String STR_UNDEFINED_CIRCULAR_REFERENCE =
		WebtoolConstants.get("an.undefined.or.a");

	/**
	 * SAX and parser feature URIs that the builders' configureParser overrides switch off.
	 */
	private static final String NL_EXTERNAL_PARAMETER_ENTITIES_FEATURE = "http://xml.org/sax/features/external-parameter-entities";

	private static final String NL_EXTERNAL_GENERAL_ENTITIES_FEATURE = "http://xml.org/sax/features/external-general-entities";

	private static final String NL_LOAD_EXTERNAL_DTD_FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
	
	/**
	 * Local names and values recognised while rewriting SOAP-encoded content. Namespace prefixes
	 * are stripped before comparing against root, type and Array.
	 */
	private static final String NL_ROOT = "root";
	private static final String NL_ITEM = "item";
	private static final String NL_TYPE = "type";
	private static final String NL_NIL = "nil";
	private static final String NL_TRUE = "true";
	private static final String NL_1 = "1";
	private static final String NL_SOAP_BODY_ELEMENT = "Body";
	private static final String NL_SOAP_REFERENCE_ATTR = "href";
	private static final String NL_SOAP_REFERENCE_DEFF_ATTR = "id";
	private static final String NL_SOAP_REFERENCE_PREFIX = "#";
	private static final String NL_SOAP_ARRAY_TYPE = "Array";
	
	public static Element getElement(ToolUsable input) throws InterruptedException, IOException, JDOMException {
		return getElement(input, false, null);
	}

	public static Element getElement(ToolUsable input, boolean ignoreExternalEntity, BatchContext bc) throws InterruptedException, IOException, JDOMException {
		return buildDocument(input, ignoreExternalEntity, bc).getRootElement();
	}

	public static SAXBuilder getExternalEntityIgnoringBuilder() {
		// External general entities are not switched off in this builder; instead the resolver
		// below answers each of them with empty text.
		SAXBuilder builder = new SAXBuilder() {
			protected void configureParser(XMLReader parser,
				SAXHandler contentHandler) throws Exception {
		    	super.configureParser(parser, contentHandler);

		    	parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    	parser.setFeature(NL_EXTERNAL_PARAMETER_ENTITIES_FEATURE, false);
			}
		};
		// With expansion off, entity references stay in the tree as entity-reference nodes rather
		// than being replaced by their text.
		builder.setExpandEntities(false);
		builder.setEntityResolver(new EntityResolver() {
		  // Resolves all entities to empty string
		  public InputSource resolveEntity(String publicId, String systemId)
		      throws SAXException, IOException {
		    return new InputSource(new StringReader(""));
		  }
		});
		return builder;
	}


	public static Element getElement(String content, boolean ignoreExternalEntity) throws JDOMException {
		SAXBuilder builder = getSAXBuilder(ignoreExternalEntity);
		
		// StringReader would throw on null, so a null content reaches the parser as an empty
		// document instead.
		if (content == null) {
			content = ""; //trying to prevent null pointer exception
		}
		Document document = builder.build(new StringReader(content));

		return document.getRootElement();
	}

	private static DOMBuilder getDOMBuilder() {
		DOMBuilder ret = new DOMBuilder();
		// Uses the same factory as getSAXBuilder, so elements converted from a W3C DOM and
		// elements from parsing come from one factory.
		ret.setFactory(new DomFactory());
		return ret;
	}
	
	private static SAXBuilder getSAXBuilder(boolean ignoreExternalEntity) {
		SAXBuilder builder = null;
		if (ignoreExternalEntity) {
			builder = getExternalEntityIgnoringBuilder();
		} else {
			builder = getLocalEntityBuilder();
		}
		builder.setIgnoringElementContentWhitespace(true);
		builder.setFactory(new DomFactory());
		return builder;
	}

	private static SAXBuilder getLocalEntityBuilder() {
		return new SAXBuilder() {
			protected void configureParser(XMLReader parser,
				SAXHandler contentHandler) throws Exception {
				super.configureParser(parser, contentHandler);

				// Unlike the entity-ignoring builder, this one also disables external general
				// entities, while internal entities are still expanded.
				parser.setFeature(NL_LOAD_EXTERNAL_DTD_FEATURE, false);
				parser.setFeature(NL_EXTERNAL_GENERAL_ENTITIES_FEATURE, false);
				parser.setFeature(NL_EXTERNAL_PARAMETER_ENTITIES_FEATURE, false);
			}
		};
	}

	public static Element getElement(String content) throws JDOMException {
		return getElement(content, false);
	}

	public static Element getElement(File file, boolean ignoreExternalEntity) throws JDOMException {
		SAXBuilder builder = getSAXBuilder(ignoreExternalEntity);

		Document document = builder.build(file);
		
		return document.getRootElement();
	}

	public static Element getElement(InputStream is, boolean ignoreExternalEntity) throws JDOMException {
		SAXBuilder builder = getSAXBuilder(ignoreExternalEntity);

		Document document = builder.build(is);

		return document.getRootElement();
	}
	
	public static Element getElement(File file) throws JDOMException {
		return getElement(file, false);
	}
	
	/**
	 * Works recursively: comments directly under e are removed and each child element is processed
	 * the same way. A null element is logged and ignored.
	 */
	public static void removeComments(Element e) {
		if (e == null) {
			AppLogger.firewall("Attempting to remove comments from a null element!");
			return;
		}
		final List<?> content = e.getContent();
		
		if (content != null) {
			
			Iterator<?> it = content.iterator();
			
			while (it.hasNext()) {
				
				Object obj = it.next();
				
				if (obj instanceof Comment) {
					e.removeContent((Comment) obj);
				}
				else if (obj instanceof Element) {
					Element child = (Element) obj;
					removeComments(child);
				}
			}
		}
	}

	public static void write(Element element, Writer writer) throws IOException {
		// Indents each nesting level by two spaces and turns newlines on.
		XMLOutputter putter = new XMLOutputter("  ", true);
		putter.output(element, writer);
	}

	public static Document buildDocument(ToolUsable usable, boolean ignoreExternalEntity, BatchContext bc)
		throws InterruptedException, IOException, JDOMException
	{
		Document ret = null;
		// A DOMUsable that already holds a W3C document is converted directly and not reparsed.
		// ignoreExternalEntity only affects the SAX path, taken when there is no DOM or it is
		// null.
		if (usable instanceof DOMUsable) {
			org.w3c.dom.Document w3cDoc = ((DOMUsable) usable).getDOM();
			if (w3cDoc != null) {
				ret = getDOMBuilder().build(w3cDoc);
			}
		}

		if (ret == null) {
			SAXBuilder builder = getSAXBuilder(ignoreExternalEntity);
			ret = builder.build(WebTool.getInputSource(usable, bc));
		}

		return ret;
	}

	public static void resolveSoapReferences(Element envelopeElement) throws JDOMException {
		// Body is looked up in the envelope's own namespace. An envelope without a Body is left
		// untouched.
		Element bodyElement = envelopeElement.getChild(NL_SOAP_BODY_ELEMENT, envelopeElement.getNamespace());
		
		if (bodyElement == null) {
			return;
		}
		
		Stack<Element> refDefinitionsStack = new Stack<Element>();
		
		resolveSoapRefs2(bodyElement, refDefinitionsStack);
	}

	/**
	 * Resolves one level of the tree. numberDiffs records the stack depth on entry, so entries
	 * from that index up are this level's definitions and those below stay visible from enclosing
	 * levels. Definitions are fixed up and resolved first. Then references among the children are
	 * filled from the stack and every child is recursed into. Finally this level's definitions are
	 * popped and removed from the element.
	 */
	private static void resolveSoapRefs2(Element element, Stack<Element> refDefinitionsStack)  throws JDOMException{
		int numberDiffs = refDefinitionsStack.size();
		
		List<Element> elementList = element.getChildren();
		Iterator<Element> itr = elementList.iterator();
		
		while (itr.hasNext()) {
			Element e = (Element) itr.next();
			
			// A child with an unqualified id attribute is a definition. Any of its attributes
			// whose local name is root is dropped. If any attribute value's local part is Array,
			// all its children are renamed item.
			if (e.getAttribute(NL_SOAP_REFERENCE_DEFF_ATTR) != null) {
				
				List<Attribute> attrList = e.getAttributes();
				Iterator<Attribute> attrItr = attrList.iterator();
				boolean renameChildren = false;
				
				while (attrItr.hasNext()) {
					Attribute attr = (Attribute) attrItr.next();
					if (StringUtil.equals(XMLUtil.stripNamespace(attr.getName()), NL_ROOT)) {
						e.removeAttribute(attr.getName(), attr.getNamespace());
					}
					renameChildren |= StringUtil.equals(XMLUtil.stripNamespace(attr.getValue()), NL_SOAP_ARRAY_TYPE);
				}
				
				if (renameChildren) {
					renameChildren(e, NL_ITEM);
				}
				
				refDefinitionsStack.push(e);
			}
		}
		
		
		// Each of this level's definitions is taken off the stack while its own subtree is
		// resolved, so a reference inside it to itself finds no match and throws instead of
		// recursing forever. It is put back at the same index so the final pop count still holds.
		for (int i = refDefinitionsStack.size() - 1; i >= numberDiffs; i--) {
			Element e = (Element) refDefinitionsStack.elementAt(i);
			int eIndex = refDefinitionsStack.indexOf(e);
			refDefinitionsStack.removeElementAt(eIndex);
			resolveSoapRefs2(e, refDefinitionsStack);		
			refDefinitionsStack.add(eIndex, e);
		}
		
		itr = elementList.iterator();
		
		while (itr.hasNext()) {
			Element e = (Element) itr.next();
			
			Attribute hrefAttr = e.getAttribute(NL_SOAP_REFERENCE_ATTR);
			
			if (hrefAttr != null) {
				String refId = hrefAttr.getValue();
				// Drops the leading marker, e.g. href "#id7" becomes "id7".
				refId = refId.substring(NL_SOAP_REFERENCE_PREFIX.length());
				e.removeAttribute(hrefAttr.getName(), hrefAttr.getNamespace());
				Element defElement = null;
				Attribute idAttr = null;
				
				//search for definition
				if (refDefinitionsStack.isEmpty()) {
					throw new JDOMException(STR_INCOMMING_SOAP_MESSAGE2 + " " + STR_UNDEFINED_CIRCULAR_REFERENCE + " " + e);
				}
				
				// Every definition on the stack is compared with no early exit, so when several
				// share the id, the one highest on the stack wins.
				Iterator<Element> defsItr = refDefinitionsStack.iterator();
				
				while (defsItr.hasNext()) {
					Element e2 = (Element) defsItr.next();
					idAttr = e2.getAttribute(NL_SOAP_REFERENCE_DEFF_ATTR);
					
					if (idAttr != null && StringUtil.equals(idAttr.getValue(), refId)) {
						defElement = e2;
					}
				}
				
				//did not find the definition
				if (idAttr == null || defElement == null) {
					throw new JDOMException(STR_INCOMMING_SOAP_MESSAGE + " " + STR_CIRCULAR_REFERENCE_IN + " " + e);
				}
				
				// setAttributes replaces all of the reference's attributes with clones of the
				// definition's. Every stacked element was pushed for having an id, so idAttr is a
				// plain id attribute and removing it strips the copied id.
				List<Attribute> defAttrs = new ArrayList<Attribute>();
				for (Object defAttr : defElement.getAttributes()) {
					defAttrs.add((Attribute) ((Attribute) defAttr).clone());
				}
				e.setAttributes(defAttrs);
				e.removeAttribute(idAttr.getName(), idAttr.getNamespace());
				
				List<Attribute> attrList = e.getAttributes();
				Iterator<Attribute> attrItr = attrList.iterator();
				
				//change def. prefixes to match current prefixes
				while (attrItr.hasNext()) {
					Attribute attr = (Attribute) attrItr.next();
					
					// A type value's prefix only means something in the definition's scope. It is
					// therefore turned into a URI there and re-prefixed with whichever prefix the
					// reference's scope binds to that URI. For example, ns2:Order, with ns2 bound
					// to urn:x at the definition and a bound to urn:x above the reference, becomes
					// a:Order.
					if (StringUtil.equals(XMLUtil.stripNamespace(attr.getName()), NL_TYPE)) {
						String uri = getURI(defElement, XMLUtil.getPrefix(attr.getValue()));
						String matchingPrefix = getMatchingPrefix(e, uri);
						String typeAttrValue = XMLUtil.stripNamespace(attr.getValue());
						typeAttrValue = matchingPrefix + ":" + typeAttrValue;
						attr.setValue(typeAttrValue);
					}
				}
				
				transferChildren(defElement, e);
			}
			
			// Every child is recursed into, including references just filled in, so copied content
			// that itself holds href references is resolved against the same stack.
			resolveSoapRefs2(e, refDefinitionsStack);
		}
		
		// Pops exactly the definitions pushed at this level and detaches them from the element, so
		// the output keeps only the inlined copies.
		while (refDefinitionsStack.size() > numberDiffs) {
			element.removeContent((Element) refDefinitionsStack.pop());
		}
	}

	/**
	 * Every direct child element gets the new name; grandchildren keep theirs.
	 */
	private static void renameChildren(Element e, String newName) {
		List<Element> children = e.getChildren();
		Iterator<Element> itr = children.iterator();
		
		while (itr.hasNext()) {
			Element child = (Element) itr.next();
			child.setName(newName);
		}
	}
	
	/**
	 * Appends deep copies of e1's child elements to e2. When e1 has no children, e2's text is set
	 * to e1's text instead. e1 itself is never modified because only clones are moved.
	 */
	public static void transferChildren(Element e1, Element e2) {
		Element e1Clone = (Element) e1.clone();
		
		if (e1Clone.hasChildren()) {
			List<Element> children = e1Clone.getChildren();
			
			Iterator<Element> itr = children.iterator();
			
			while (itr.hasNext()) {
				Element child = (Element) ((Element)itr.next()).clone();
				child.detach();
				e2.addContent(child);
			}
		}
		else {
			e2.setText(e1Clone.getText());
		}
		
		return;
	}
	
	/**
	 * Returns the URI associated with the given prefix in the given element
	 * @param prefix the Prefix.
	 * @param e the Element.
	 * @return the URI associated with the given prefix.
	 */
	public static String getURI(Element e, String prefix) {
		// Searches from the element outward: its own namespace, then its additional declarations,
		// then each ancestor in turn. Returns null when no element binds the prefix.
		Namespace ens = e.getNamespace();
		
		if (ens != null && StringUtil.equals(ens.getPrefix(), prefix)) {
			return ens.getURI();
		}
		
		List<Namespace> namespaces = e.getAdditionalNamespaces();
		Iterator<Namespace> itr = namespaces.iterator();
		
		while (itr.hasNext()) {
			Namespace ns = (Namespace) itr.next();
			
			if (StringUtil.equals(ns.getPrefix(), prefix)) {
				return ns.getURI();
			}
		}
		
		Element parent = e.getParent();
		
		if (parent != null) {
			return getURI(parent, prefix);
		}
		
		return null;
	}

	/**
	 * Returns a prefix that matches the given URI
	 * @param elem The element to start looking for a matching prefix.
	 * @param uri The URI to match.
	 * @return The matching prefix.
	 */
	public static String getMatchingPrefix(Element elem, String uri) {
		// Reverse of getURI with the same outward search. The first prefix found for the URI wins,
		// and null means nothing in scope binds it.
		Namespace elemNs = elem.getNamespace();
		
		if (elemNs != null && StringUtil.equals(elemNs.getURI(), uri)) {
			return elemNs.getPrefix();
		}
		
		List<Namespace> namespaces = elem.getAdditionalNamespaces();
		Iterator<Namespace> itr = namespaces.iterator();
		
		while (itr.hasNext()) {
			Namespace ns = (Namespace) itr.next();
			
			if (StringUtil.equals(ns.getURI(), uri)) {
				return ns.getPrefix();
			}
		}

		Element parent = elem.getParent();
		
		if (parent != null) {
			return getMatchingPrefix(parent, uri);
		}
		
		return null;
	}
	
	/**
	 * Removes each direct child carrying an attribute with local name nil valued true or 1, then
	 * recurses into every child, so nil elements are handled at every depth.
	 */
	public static void removeNilElements(Element element) {
		
		List<Element> children = element.getChildren();
		Iterator<Element> itr = children.iterator();
		
		while (itr.hasNext()) {
			Element child = (Element) itr.next();
			
			List<Attribute> attributes = child.getAttributes();
			Iterator<Attribute> attrItr = attributes.iterator();
			
			while (attrItr.hasNext()) {
				Attribute attr = (Attribute) attrItr.next();
				
				if (NL_NIL.equals(attr.getName()) && 
						(NL_TRUE.equals(attr.getValue()) || NL_1.equals(attr.getValue()))) {
					element.removeContent(child);
				}
			}
			
			removeNilElements(child);
		}
	}
}
