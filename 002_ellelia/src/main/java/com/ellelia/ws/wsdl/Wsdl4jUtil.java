package com.ellelia.ws.wsdl;

import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers for WSDLs read with WSDL4J: resolving referenced locations, and turning the schemas
 * inlined in a WSDL into standalone schema documents.
 */
public final class Wsdl4jUtil {

  private static final String NL_XMLNS = "xmlns"; //$NON-NLS-1$
  private static final String NL_IMPORT = "import"; //$NON-NLS-1$
  private static final String NL_NAMESPACE = "namespace"; //$NON-NLS-1$
  private static final String NL_SCHEMA_LOCATION = "schemaLocation"; //$NON-NLS-1$

  private Wsdl4jUtil() {
  }

  /**
   * Resolves <code>uri</code> against <code>baseUri</code> (the location of the document that
   * refers to it). An absolute <code>uri</code>, or one that cannot be resolved, is returned as
   * it is.
   */
  public static String createAbsoluteURL(String uri, String baseUri) {
    if (uri == null || baseUri == null || baseUri.length() == 0) {
      return uri;
    }
    try {
      URI u = new URI(uri.replace('\\', '/').replace(" ", "%20")); //$NON-NLS-1$ //$NON-NLS-2$
      if (u.isAbsolute() && u.getScheme().length() > 1) {
        return uri;
      }
    } catch (URISyntaxException e) {
      // not a URI by itself: resolve it below
    }
    try {
      return new URL(new URL(baseUri), uri).toString();
    } catch (MalformedURLException e) {
      return uri;
    }
  }

  /**
   * The wrapper on <code>contextStack</code> (the WSDLs being read) whose URL is
   * <code>absUri</code>, or null.
   */
  public static WsdlWrapper getWsdlWrapper(String absUri, Stack<WsdlWrapper> contextStack) {
    if (absUri == null || contextStack == null) {
      return null;
    }
    for (WsdlWrapper wrapper : contextStack) {
      if (absUri.equals(wrapper.getURL())) {
        return wrapper;
      }
    }
    return null;
  }

  private static boolean isSchemaChild(Node node, String localName) {
    return node.getNodeType() == Node.ELEMENT_NODE
        && XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(node.getNamespaceURI())
        && localName.equals(node.getLocalName());
  }

  /**
   * The namespaces that the schema <code>schemaElement</code> imports.
   */
  public static List<String> getImports(WsdlWrapper wsdl, Element schemaElement) {
    List<String> imports = new ArrayList<String>();
    NodeList children = schemaElement.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (isSchemaChild(child, NL_IMPORT)) {
        String ns = ((Element)child).getAttribute(NL_NAMESPACE);
        if (!imports.contains(ns)) {
          imports.add(ns);
        }
      }
    }
    return imports;
  }

  /**
   * The schema <code>schemaElement</code>, inlined in <code>wsdl</code>, as a standalone
   * document: the namespace declarations it inherits from the WSDL are copied onto it. With
   * <code>tryFixingSchema</code>, the namespaces of the other inlined schemas
   * (<code>inlinedSchemas</code>, by target namespace) that it uses without importing are
   * imported.
   */
  public static String serializeToString(WsdlWrapper wsdl, Element schemaElement, String tns,
      boolean tryFixingSchema, Map<String, Element> inlinedSchemas) {
    Document doc = newDocument();
    if (doc == null) {
      return serializeToString(schemaElement);
    }
    Element copy = (Element)doc.importNode(schemaElement, true);
    doc.appendChild(copy);
    // copy the inherited namespace declarations
    for (Node n = schemaElement.getParentNode(); n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
      NamedNodeMap attrs = n.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++) {
        Attr attr = (Attr)attrs.item(i);
        String name = attr.getName();
        if ((name.equals(NL_XMLNS) || name.startsWith(NL_XMLNS + ":")) && !copy.hasAttribute(name)) { //$NON-NLS-1$
          copy.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, name, attr.getValue());
        }
      }
    }
    if (tryFixingSchema && inlinedSchemas != null) {
      List<String> imports = getImports(wsdl, copy);
      NamedNodeMap attrs = copy.getAttributes();
      List<String> declared = new ArrayList<String>();
      for (int i = 0; i < attrs.getLength(); i++) {
        Attr attr = (Attr)attrs.item(i);
        if (attr.getName().startsWith(NL_XMLNS)) {
          declared.add(attr.getValue());
        }
      }
      for (String ns : inlinedSchemas.keySet()) {
        if (ns != null && !ns.equals(tns) && !imports.contains(ns) && declared.contains(ns)) {
          Element imp = doc.createElementNS(XMLConstants.W3C_XML_SCHEMA_NS_URI,
              prefixOf(schemaElement) + NL_IMPORT);
          imp.setAttribute(NL_NAMESPACE, ns);
          copy.insertBefore(imp, copy.getFirstChild());
        }
      }
      // imports of other inlined schemas must not point to a location of their own
      NodeList children = copy.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
        Node child = children.item(i);
        if (isSchemaChild(child, NL_IMPORT)
            && inlinedSchemas.containsKey(((Element)child).getAttribute(NL_NAMESPACE))) {
          ((Element)child).removeAttribute(NL_SCHEMA_LOCATION);
        }
      }
    }
    return serializeToString(copy);
  }

  private static String prefixOf(Element e) {
    String prefix = e.getPrefix();
    return prefix == null || prefix.length() == 0 ? "" : prefix + ":"; //$NON-NLS-1$ //$NON-NLS-2$
  }

  private static Document newDocument() {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      return null;
    }
  }

  /**
   * <code>element</code> as XML text, without an XML declaration.
   */
  public static String serializeToString(Element element) {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
      StringWriter writer = new StringWriter();
      transformer.transform(new DOMSource(element), new StreamResult(writer));
      return writer.toString();
    } catch (TransformerException e) {
      throw new IllegalStateException(e);
    }
  }
}
