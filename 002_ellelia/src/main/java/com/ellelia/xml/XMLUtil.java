package com.ellelia.xml;

import com.ellelia.file.FileUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.GroupMap;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UndeclaredPrefixException;
import com.ellelia.util.Util;
import com.ellelia.util.UtilConstants;
import com.ellelia.xml.xpath.XPathFactoryCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeImpl;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.apache.xerces.parsers.SAXParser;
import org.apache.xml.serialize.ElementState;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A set of utility functions for xml.
 */
public class XMLUtil {

   private static final String CANNOT_DECODE = UtilConstants.get( "cannot.decode" ); //$NON-NLS-1$
   private static final String CANNOT_ROUND_BAD_XML = UtilConstants.get( "cannot.round.bad.xml" ); //$NON-NLS-1$
   private static final String NL_AMP = "&amp;"; //$NON-NLS-1$
   private static final String NL_GT = "&gt;"; //$NON-NLS-1$
   private static final String NL_HTTP_XML_ORG = "http://xml.org/sax/properties/lexical-handler"; //$NON-NLS-1$
   public static final String NL_LOAD_EXTERNAL_DTD_FEATURE = "http://apache.org/xml/features/nonvalidating/load-external-dtd"; //$NON-NLS-1$
   private static final String NL_EXTERNAL_GENERAL_ENTITIES_FEATURE = "http://xml.org/sax/features/external-general-entities"; //$NON-NLS-1$
   private static final String NL_EXTERNAL_PARAMETER_ENTITIES_FEATURE = "http://xml.org/sax/features/external-parameter-entities"; //$NON-NLS-1$
   private static final String NL_LT = "&lt;"; //$NON-NLS-1$
   private static final String NL_MESSAGE = "Line "; //$NON-NLS-1$
   private static final String NL_NAME = "name"; //$NON-NLS-1$
   private static final String NL_QUOT = "&quot;"; //$NON-NLS-1$
   private static final String NL_TARGET_NAMESPACE = "targetNamespace"; //$NON-NLS-1$
   private static final String NL_UTF8 = "UTF-8"; //$NON-NLS-1$
   private static final String NL_XMLNS = "xmlns"; //$NON-NLS-1$
   private static final String NL_XMLNS_COLON = "xmlns:"; //$NON-NLS-1$
   public static final String NL_SOAP_ENCODING_XMLNS = "http://schemas.xmlsoap.org/soap/encoding/"; //$NON-NLS-1$
   public static final String NL_XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance"; //$NON-NLS-1$
   private static final String NL_TYPE = "type"; //$NON-NLS-1$
   public static final String NL_NS_URI_XMLNS = "http://www.w3.org/2000/xmlns/"; //$NON-NLS-1$
   public static final String NL_SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/"; //$NON-NLS-1$
   public static final String NL_SOAP12 = "http://www.w3.org/2003/05/soap-envelope"; //$NON-NLS-1$
   public static final String NL_XML_PROLOG_UTF_8 = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"; //$NON-NLS-1$
   private static final String NL_XML_PROLOG_PREFIX = "<?xml"; //$NON-NLS-1$
   private static final String NL_XML_ENCODING_PREFIX = "encoding=\""; //$NON-NLS-1$
   private static final String NL_XML_PROLOG_POSTFIX = "?>"; //$NON-NLS-1$
   private static final String NL_NS = "ns"; //$NON-NLS-1$

   /**
    * The default timeout (in milliseconds) when loading a document from a
    * system id. A negative value means no timeout.
    */
   public static long defaultTimeout = 30 * 1000;

   /**
    * Composite sort key compared part by part. When the common parts are equal, the key with fewer
    * parts sorts first.
    */
   private static class AggregateSortKey implements Comparable<AggregateSortKey> {
      private List<Comparable<?>> keys = new Vector<>();

      public void addKey(Comparable<?> key) {
         // A null part is stored as "" and so compares as an empty string.
         if (key == null) {
            this.keys.add(""); //$NON-NLS-1$
         } else {
            this.keys.add(key);
         }
      }

      @Override
      public int compareTo(AggregateSortKey other) {
         int maxSize = Math.max(this.keys.size(), other.keys.size());
         for (int i = 0; i < maxSize; i++) {
            if (i >= this.keys.size()) {
               return -1;
            }
            if (i >= other.keys.size()) {
               return 1;
            }
            Comparable thiskey = this.keys.get(i);
            Comparable<?> otherkey = other.keys.get(i);
            int comp = 0;
            if (thiskey.getClass().isInstance(otherkey)) {
               comp = thiskey.compareTo(otherkey);
               if (comp != 0) {
                  return comp;
               }
            } else {
               return thiskey.getClass().getName().compareTo(otherkey.getClass().getName());
            }
         }
         return 0;
      }

   }

   /**
    * Should we attempt to re-use a DocumentBuilder instance (for faster
    * performance). Defaults to true.
    */
   public static boolean CACHE_DOCUMENT_BUILDER_THREAD_LOCAL = true;

   private static final String NL_EQUALS_QUOTE = "=\""; //$NON-NLS-1$
   private static final String NL_QUOTE = "\"";         //$NON-NLS-1$
   private static final String NL_CDATA = "<![CDATA[";  //$NON-NLS-1$
   private static final String NL_CDATA_END = "]]>";    //$NON-NLS-1$
   
   private static final String NL_ENVELOPE = "Envelope";  //$NON-NLS-1$
   private static final String NL_BODY = "Body";       //$NON-NLS-1$

   private static final DocumentBuilderFactory NAMESPACE_AWARE_FACTORY = new DocumentBuilderFactoryImpl();
   private static final DocumentBuilderFactory NOT_NAMESPACE_AWARE_FACTORY = new DocumentBuilderFactoryImpl();
   private static final DocumentBuilderFactory NON_ENTITY_EXPANDING_FACTORY = new DocumentBuilderFactoryImpl();
   private static ThreadLocal<DocumentBuilder> NAMESPACE_AWARE_BUILDER_LOCAL;
   private static ThreadLocal<DocumentBuilder> IGNORE_DTD_BUILDER_LOCAL;
   private static ThreadLocal<SAXParser> SAX_PARSER;
   
   static {
      // Every factory has external general and parameter entities turned off. A feature that
      // cannot be set is logged and skipped, so class loading does not fail on it.
      NAMESPACE_AWARE_FACTORY.setNamespaceAware(true);
      NOT_NAMESPACE_AWARE_FACTORY.setNamespaceAware(false);
      NON_ENTITY_EXPANDING_FACTORY.setExpandEntityReferences(false);
      disableExternalEntities(NAMESPACE_AWARE_FACTORY);
      disableExternalEntities(NOT_NAMESPACE_AWARE_FACTORY);
      disableExternalEntities(NON_ENTITY_EXPANDING_FACTORY);
   }

   private static void disableExternalEntities(DocumentBuilderFactory factory) {
      try {
         factory.setFeature(NL_EXTERNAL_GENERAL_ENTITIES_FEATURE, false);
         factory.setFeature(NL_EXTERNAL_PARAMETER_ENTITIES_FEATURE, false);
      } catch (ParserConfigurationException e) {
         AppLogger.logException(e);
      }
   }

   /**
    * A namespace aware factory which does not load external DTDs.
    */
   private final static DocumentBuilderFactory IGNORE_DTD_FACTORY = new DocumentBuilderFactoryImpl();
   static {
      IGNORE_DTD_FACTORY.setNamespaceAware(true);
      try {
         // External DTDs are also not fetched, so documents whose DTD cannot be reached still
         // parse.
         IGNORE_DTD_FACTORY.setFeature(NL_LOAD_EXTERNAL_DTD_FEATURE, false);
      } catch (Exception e) {
         AppLogger.logException(e);
      }
      disableExternalEntities(IGNORE_DTD_FACTORY);
   }

   public static String addPrefixIfNecessary( Element element ) {
      return addPrefixIfNecessary(element.getNamespaceURI(),
         element.getLocalName(), element);
   }
   
   /**
    * name must not be null. A namespace equal to the default namespace in scope gives the bare
    * name. Any other namespace gives a prefixed name, which may add an xmlns:nsN declaration to
    * parent. An undeclared default counts as null, so a null namespace then stays unprefixed.
    */
   public static String addPrefixIfNecessary(String namespace, String name, Element parent) {
      String nodeName = new String(name);
      String defaultNamespace = null;
      try {
         defaultNamespace = XMLUtil.getNamespaceURI(null, parent);
      } catch (UndeclaredPrefixException e) {
         // Ignore, the default namespace may not exist
      }
      if (!StringUtil.equals(defaultNamespace, namespace)) {
         nodeName = XMLUtil.getStringForQName(new QName(namespace, name), parent);
      }
      return nodeName;
   }

   public static String getStringForQName(QName qname, Element e) {
      String uri = qname.getNamespaceURI();
      // Reuses a prefix in scope that is bound to uri. Otherwise it takes the first of ns1, ns2,
      // ... not declared on e or its ancestors and declares it on e: with ns1 bound, e gets
      // xmlns:ns2=uri.
      String prefix = getPrefix(uri, e);
      if (prefix == null) {
         int i = 1;
         prefix = NL_NS + i;
         while (getNamespace(prefix, e) != null) {
            i++;
            prefix = NL_NS + i;
         }
         e.setAttributeNS(XMLUtil.NL_NS_URI_XMLNS, NL_XMLNS_COLON + prefix, uri);
      }
      return prefix + ":" + qname.getLocalPart(); //$NON-NLS-1$
   }

   /**
    * Given a NS of an xmlns:foo=uri attribute and a node which is child/self of
    * the attribute, return the "foo"
    * 
    * @return null if this uri was never declared in this namespace
    */
   public static String getPrefix( String uri, Node e ) {
      // Walks up through element ancestors, and the nearest declaration wins. Only xmlns:foo
      // attributes are read, so a uri bound only as the default namespace gives null.
      while (e != null && e.getNodeType() == Node.ELEMENT_NODE) {
         NamedNodeMap attrs = e.getAttributes();
         for (int n = 0; n < attrs.getLength(); n++) {
            Attr attribute = (Attr) attrs.item(n);
            String name;
            if ((name = attribute.getName()).startsWith(NL_XMLNS_COLON)
                  && attribute.getNodeValue().equals(uri)) {
               // 6 is the length of "xmlns:".
               return name.substring(6); // get rid of xmlns: at the beginning
            }
         }
         e = e.getParentNode();
      }
      return null;
   }

   /**
    * Given a node which is child/self of an xmlns:foo=uri attribute, return the
    * uri
    */
   static String getNamespace( String prefix, Node e ) {
      return getNamespace(prefix, e, null);
   }

   /**
    * Given a node which is child/self of an xmlns:foo=uri attribute, return the
    * uri. The search upwards ends at stopNode.
    */
   static String getNamespace( String prefix, Node e, Node stopNode ) {

      boolean hasPrefix = prefix != null;

      // A null prefix looks up the default xmlns declaration. stopNode's own attributes are
      // checked before the walk stops there.
      while (e != null && e.getNodeType() == Node.ELEMENT_NODE) {

         Attr attr = null;

         if (hasPrefix) {
            attr = ((Element) e).getAttributeNodeNS(NL_NS_URI_XMLNS, prefix);
         } else {
            attr = ((Element) e).getAttributeNode(NL_XMLNS);
         }

         if (attr != null) {
            return attr.getValue();
         } else if (e == stopNode) {
            return null;
         }

         e = e.getParentNode(); // go up xml
      }

      return null;
   }

   /**
    * Try to beautify the given xml. We can only beautify the xml if it parses
    * properly
    * 
    * @param xml
    *           the xml to beautify
    * @return possibly beautified xml
    */
   public static Reader attemptBeautify( Reader xml ) {
      // On any failure a reader over the original content is returned.
      String content;
      try {
         content = FileUtil.getContents(xml);
      } catch (IOException e) {
         AppLogger.logException(e);
         return xml;
      }
      try {
         Document doc = getDocBuilder().parse(new InputSource(new StringReader(content)));
         String encoding = doc.getXmlEncoding();
         if (encoding == null) {
            encoding = getEncodingFromXMLProlog(doc.toString());
            if (encoding == null) {
               encoding = NL_UTF8;
            }
         }
         StringWriter writer = getBeautifiedWriter(doc, encoding);
         return new StringReader(writer.toString());
      } catch (ParserConfigurationException e) {
         AppLogger.logException(e);
         return new StringReader(content);
      } catch (SAXException e) { // hints at user error (bad xml) but not
         // necessarily
         return new StringReader(content);

      } catch (IOException e) {
         AppLogger.logException(e);
         return new StringReader(content);
      } catch (ArrayIndexOutOfBoundsException e) {
         AppLogger.logException(e);
         return new StringReader(content);
      }
   }

   /**
    * Try to beautify the given xml. We can only beautify the xml if it parses
    * properly
    */
   public static String attemptBeautify( String xml ) {
      // Anything the SAX parse rejects comes back unchanged.
      if (!isGoodXML(xml, false)) {
         return xml;
      }
      try {
         String encoding = XMLUtil.getEncodingFromXMLProlog(xml);
         if (encoding == null) {
            encoding = NL_UTF8;
         }

         // The string is encoded in the declared encoding so that the parser, which decodes by the
         // prolog, reads the same characters back.
         Document doc = getDocBuilder().parse(new ByteArrayInputStream(xml.getBytes(encoding)));
         StringWriter writer = getBeautifiedWriter(doc, encoding);
         return writer.toString();

      } catch (ParserConfigurationException e) {
         AppLogger.logException(e);
         return xml;
      } catch (SAXException e) { // hints at user error (bad xml) but not
         // necessarily
         return xml;

      } catch (IOException e) {
         AppLogger.logException(e);
         return xml;
      } catch (ArrayIndexOutOfBoundsException e) {
         AppLogger.logException(e);
         return xml;
      }
   }

   /**
    * Only a double-quoted encoding in a prolog at the very start is read, and it is returned as
    * the canonical charset name: encoding="utf-8" gives "UTF-8". Unknown or illegal names, an
    * empty value and single quotes give null.
    */
   public static String getEncodingFromXMLProlog( String xml ) {

      String ret = null;
      
      if (xml == null) {
         return ret;
      }

      if (xml.startsWith(NL_XML_PROLOG_PREFIX)
            && xml.contains(NL_XML_PROLOG_POSTFIX)) {

         String prolog = xml.substring(0, xml.indexOf(NL_XML_PROLOG_POSTFIX));
         if (prolog.contains(NL_XML_ENCODING_PREFIX)) {

            int value_begin = prolog.indexOf(NL_XML_ENCODING_PREFIX)
                  + NL_XML_ENCODING_PREFIX.length();
            String value = prolog.substring(value_begin);

            // to avoid exceptions
            int value_end = value.indexOf(NL_QUOTE);
            // value_end of 0 means encoding="" and gives null.
            if (value_end > 0) {
               ret = value.substring(0, value_end);
               try {
                  ret = Charset.forName(ret).name();
               } catch (UnsupportedCharsetException e) {
                  ret = null;
               } catch (IllegalCharsetNameException e) {
                  ret = null;
               }
            }
         }
      }
      return ret;
   }

   public static Document buildDocumentNotNamespaceAware( Reader reader )
         throws IOException, ParserConfigurationException, SAXException {
      
      InputSource source = new InputSource(reader);
      DocumentBuilder builder = NOT_NAMESPACE_AWARE_FACTORY.newDocumentBuilder();
      return builder.parse(source);
   }
   
   public static Document buildDocumentIgnoreDTD(InputSource inputSource) throws IOException, ParserConfigurationException, SAXException {

      final ParserConfigurationException[] exception = new ParserConfigurationException[1];
      
      DocumentBuilder builder;

      if (CACHE_DOCUMENT_BUILDER_THREAD_LOCAL) {
         if (IGNORE_DTD_BUILDER_LOCAL == null) {
            // initialValue cannot throw a checked exception, so a failure is stored in the array
            // and rethrown after get().
            IGNORE_DTD_BUILDER_LOCAL = new ThreadLocal<DocumentBuilder>() {
                  @Override
						protected DocumentBuilder initialValue() {
                     ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
                     try {
                        // The context class loader is switched to the factory's loader while the
                        // builder is created and restored in finally.
                        Thread.currentThread().setContextClassLoader(IGNORE_DTD_FACTORY.getClass().getClassLoader());
                        return IGNORE_DTD_FACTORY.newDocumentBuilder();
                     } catch (ParserConfigurationException e) {
                        exception[0] = e;
                        return null;
                     } finally {
                        Thread.currentThread().setContextClassLoader(oldClassLoader);
                     }
                  }
               };           
         }
         builder = IGNORE_DTD_BUILDER_LOCAL.get();            
      } else {
         builder = IGNORE_DTD_FACTORY.newDocumentBuilder();
      }

      if (exception[0] != null) {
         throw exception[0];
      }

      return builder.parse(inputSource);
   }
   
   public static Document buildDocument( File file ) throws IOException,
         ParserConfigurationException, SAXException {

      return buildDocument(FileUtil.createInputSource(file));
   }

   /**
    * Build and return a DOM document from the xml pointed to by the given
    * InputSource
    */
   public static Document buildDocument( InputSource source )
         throws IOException, ParserConfigurationException, SAXException {

      final ParserConfigurationException[] exception = new ParserConfigurationException[1];
      
      DocumentBuilder builder;

      // Builders are cached per thread.
      if (CACHE_DOCUMENT_BUILDER_THREAD_LOCAL) {
         // A DocumentBuilder is not thread-safe, so builders are reused only within one thread.
         // Setting CACHE_DOCUMENT_BUILDER_THREAD_LOCAL to false creates a builder per call.
         if (NAMESPACE_AWARE_BUILDER_LOCAL == null) {
            NAMESPACE_AWARE_BUILDER_LOCAL = new ThreadLocal<DocumentBuilder>() {
                  @Override
						protected DocumentBuilder initialValue() {
                     try {
                        DocumentBuilder newBuilder = NAMESPACE_AWARE_FACTORY.newDocumentBuilder();
                        newBuilder.setErrorHandler(null);
                        return newBuilder;
                     } catch (ParserConfigurationException e) {
                        exception[0] = e;
                        return null;
                     }
                  }
               };         
         }
         builder = NAMESPACE_AWARE_BUILDER_LOCAL.get();
      } else {
         builder = NAMESPACE_AWARE_FACTORY.newDocumentBuilder();
         builder.setErrorHandler(null);
      }

      if (exception[0] != null) {
         throw exception[0];
      }

      return builder.parse(source);
   }

   /**
    * Build and return a DOM document from the xml read from the given
    * InputStream
    */
   public static Document buildDocument( InputStream in ) throws IOException,
         ParserConfigurationException, SAXException {

      InputSource source = new InputSource(in);
      return buildDocument(source);
   }

   /**
    * Build and return a DOM document from the xml pointed to by the given Reader
    */
   public static Document buildDocument( Reader reader ) throws IOException,
         ParserConfigurationException, SAXException {

      InputSource source = new InputSource(reader);

      return buildDocument(source);
   }

   /**
    * Build and return a DOM document from the given xml content
    */

   public static Document buildDocumentFromString( String xmlContent )
         throws IOException, ParserConfigurationException, SAXException {
      StringReader reader = new StringReader(xmlContent);
      return buildDocument(reader);
   }

   public static Document buildDocument( final String systemID )
         throws IOException, ParserConfigurationException, SAXException {

      // Parsing from a system id runs on a daemon thread, so a stalled connection cannot hold the
      // caller past defaultTimeout or keep the JVM alive.
      final DocumentBuilder builder = NAMESPACE_AWARE_FACTORY.newDocumentBuilder();
      class ConnectionThread extends Thread {
         Document doc = null;
         IOException exception = null;
         ConnectionThread() {
            setDaemon(true);
         }

         @Override
         public void run() {
            try {
               this.doc = builder.parse(systemID);
            } catch (IOException e) {
               this.exception = e;
            } catch (Throwable t) { // wrap all errors as IOExceptions
               // Every failure, runtime errors included, reaches the caller as an IOException.
               this.exception = new IOException(t);
            }
         }
      }
      ConnectionThread thread = new ConnectionThread();
      thread.start();
      try {
         if (defaultTimeout < 0) {
            thread.join();
         } else {
            // join(0) waits without limit, the same as a negative timeout.
            thread.join(defaultTimeout);
         }
      } catch (InterruptedException e) {
         // The interrupt flag is set again so callers further up still see it.
         thread.interrupt(); // cancel network connection
         Thread.currentThread().interrupt();
         throw new IOException(e);
      }
      if (thread.exception != null) {
         throw thread.exception;
      }
      // No document and no exception means the join timed out; the worker thread is left running.
      if (thread.doc == null) {
         throw new IOException(UtilConstants.get( "connection.timeout" )); //$NON-NLS-1$
      }
      return thread.doc;
   }

   public static Document newDocument() throws ParserConfigurationException {

      DocumentBuilder builder = NAMESPACE_AWARE_FACTORY.newDocumentBuilder();
      return builder.newDocument();
   }

   public static Element createElementNS( QName name ) throws DOMException,
         ParserConfigurationException {

      return createElementNS(name.getNamespaceURI(), name.getLocalPart());
   }

   public static Element createElementNS( String namespaceURI,
         String qualifiedName ) throws DOMException,
         ParserConfigurationException {

      // The element is the root of its own new document and must be imported before it goes into
      // another document.
      Document doc = getDocBuilder().newDocument();
      Element el = doc.createElementNS(namespaceURI, qualifiedName);
      // Check for xmlns attribute
      if (qualifiedName.indexOf(':') < 0 && namespaceURI != null
            && namespaceURI.length() > 0) {
         // An unprefixed name in a namespace gets an xmlns attribute so the declaration appears
         // when serialized.
         if (!el.hasAttribute(NL_XMLNS)) {
            el.setAttribute(NL_XMLNS, namespaceURI);
         }
      }
      doc.appendChild(el);
      return el;
   }

   public static Element createElementNSWithoutException( Document doc,
         String namespaceURI, String qualifiedName ) {

      Element el = null;
      try {
         // The element is created but not appended. Null is returned on a DOMException such as an
         // illegal name.
         el = doc.createElementNS(namespaceURI, qualifiedName);
         // Check for xmlns attribute
         if (qualifiedName.indexOf(':') < 0 && namespaceURI != null
               && namespaceURI.length() > 0) {
            if (!el.hasAttribute(NL_XMLNS)) {
               el.setAttribute(NL_XMLNS, namespaceURI);
            }
         }
      } catch (DOMException e) {
         //just return null
      }

      return el;
   }

   public static Text createText( String text )
         throws ParserConfigurationException {

      // The text node belongs to a throwaway document and must be imported before use elsewhere.
      return getDocBuilder().newDocument().createTextNode(text);
   }

   /**
    * Find the first descendent element with the given namespace, element, and
    * name value
    */
   public static Element findDescendant( Element root, String ns,
         String localName, String nameValue ) {

      if (root == null || ns == null || localName == null) {
         return null;
      }

      // Only descendants are searched, in document order, and root itself is never matched.
      NodeList elems = root.getElementsByTagNameNS(ns, localName);
      for (int i = 0; i < elems.getLength(); i++) {
         Element el = (Element) elems.item(i);
         if (StringUtil.equals(nameValue, el.getAttribute(NL_NAME))) {
            return el;
         }
      }
      return null;
   }

   /**
    * Finds and returns the first element that contains the given attribute
    * otherwise null
    */
   private static Element findElement( Element element, String prefix ) {
      // Pre-order: the element itself is checked before its children.
      if (element.hasAttribute(prefix)) {
         return element;
      }
      NodeList list = element.getChildNodes();
      for (int i = 0; i < list.getLength(); i++) {
         Node node = list.item(i);
         if (node instanceof Element) {
            Element found = findElement((Element) node, prefix);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   private static StringWriter getBeautifiedWriter( Document doc,
         String encoding ) throws IOException {

      // now start printing xml
      // Beautified as per node type
      DOMtreeBeautifier.beautify(doc, 3);
      StringWriter writer = new StringWriter();

      serialize(writer, doc, encoding);
      return writer;
   }

   /**
    * Return the column number of a node in the original xml.
    * 
    * @param node
    * @return the column number or -1 if unknown
    */
   public static int getColumnNumber( Node node ) {
      if (node != null) {
         // An Attr has no parent node, so its owner element's position is used. Other non-Xerces
         // nodes take the nearest ancestor's position.
         if (node instanceof Attr) {
            Attr at = (Attr) node;
            return getColumnNumber(at.getOwnerElement());
         }
         if (node instanceof NodeImpl) {
            return LineProvidingDOMParser.getColumnNumber((NodeImpl) node);
         }// else
         return getColumnNumber(node.getParentNode());
      }
      return -1;
   }

   public static String getDetailedMessage( SAXParseException e ) {
      return NL_MESSAGE;
   }

   /** Get a builder which does not expand entity references. */
   protected static DocumentBuilder getDocBuilder()
         throws ParserConfigurationException {

      // A new builder is made on every call. Entity references stay as EntityReference nodes.
      DocumentBuilder builder = NON_ENTITY_EXPANDING_FACTORY.newDocumentBuilder();
      builder.setErrorHandler(null);

      return builder;
   }

   /**
    * Return the line number of a node in the original xml.
    * 
    * @param node
    * @return the line number or -1 if unknown
    */
   public static int getLineNumber( Node node ) {
      if (node != null) {
         if (node instanceof Attr) {
            Attr at = (Attr) node;
            return getLineNumber(at.getOwnerElement());
         }
         if (node instanceof NodeImpl) {
            return LineProvidingDOMParser.getLineNumber((NodeImpl) node);
         }// else
         return getLineNumber(node.getParentNode());
      }
      return -1;
   }
   
   /**
    * Return the end line number of a node in the original xml.
    * 
    * @param node
    * @return the end line number or -1 if unknown
    */
   public static int getEndLineNumber(Node node) {
      if (node != null) {
         if (node instanceof Attr) {
            Attr at = (Attr) node;
            return getEndLineNumber(at.getOwnerElement());
         }
         if (node instanceof NodeImpl) {
            return LineProvidingDOMParser.getEndLineNumber((NodeImpl) node);
         }// else
         return getEndLineNumber(node.getParentNode());
      }
      return -1;
   }

   public static boolean skipXMLValidation( String namespace ) {
      SchemaLocationProvider provider = SchemaLocationProviderUtil.getProvider();
      // Without a provider the result is always false.
      if (provider != null) {
         Vector<Object> namespaces = provider.getNamespacesToSkipValidation();
         for (int i = 0; i < namespaces.size(); i++) {
            if (namespace.equals(namespaces.get(i)))
               return true;
         }
         return false;
      }
      return false;
   }

   public static String getLocation( String nameSpace ) {
      SchemaLocationProvider provider = SchemaLocationProviderUtil.getProvider();
      if (provider != null) {
         GroupMap<Object> schemas = provider.getSchemaMap();
         return (String) schemas.get(nameSpace);
      }
      return null;
   }

   /**
    * Get the namespace prefixes declared on the given node and its ancestors.
    * 
    * @param context
    * @return a map whose keys are the prefixes and whose value are the
    *         namespaces
    */
   public static Map<String, String> getNamespacePrefixes( Node context ) {

      Map<String, String> result = new HashMap<>();
      
      // Walks from context outward, so the nearest declaration of a prefix wins. Default namespace
      // declarations are not included.
      for (Node ancestor = context; ancestor != null; ancestor = ancestor.getParentNode()) {
         NamedNodeMap atts = ancestor.getAttributes();
         if (atts != null) {
            for (int i = 0; i < atts.getLength(); i++) {
               Attr at = (Attr) atts.item(i);
               if (at.getName().startsWith(NL_XMLNS_COLON)) {
                  String prefix = stripNamespace(at.getName());
                  if (prefix != null && !result.containsKey(prefix)) {
                     // First found preferred.
                     result.put(prefix, at.getValue());
                  }
               }
            }
         }
      }
      return result;
   }

   /**
    * Get the namespace declared by the prefix of the given element's
    * qname.
    * 
    * @param element
    * @return the namespace in scope for the element
    * @exception UndeclaredPrefixException
    *               if prefix isn't in scope
    */
   public static String getNamespaceURI( Element element )
         throws UndeclaredPrefixException {

      return getNamespaceURI(getPrefix(element.getTagName()), element);
   }

   /**
    * Get the namespace of the given prefix relative to the given context.
    * 
    * @param prefix
    *           the prefix to look up. A null or "" value is supported
    *           to look up the default namespace. 
    * @param node
    *           the context for the look up
    * @return the namespace in scope for the node in the context
    * @exception UndeclaredPrefixException
    *               if prefix isn't in scope
    */
   public static String getNamespaceURI( String prefix, Node node )
         throws UndeclaredPrefixException {

      if (node == null) {
         
         throw new UndeclaredPrefixException(UtilConstants.get("need.context"));
      }

      String result = null;
      String declName;

      if (prefix == null || prefix.length() == 0) {
         declName = NL_XMLNS;
      } else {
         declName = NL_XMLNS_COLON + prefix;
      }

      // getAttribute returns "" for a missing attribute, so an empty declaration such as xmlns=""
      // does not end the search and an outer declaration is returned instead.
      for (Node n = node; n != null; n = n.getParentNode()) {
         if (n instanceof Element) {
            Element elem = (Element) n;
            result = elem.getAttribute(declName);
            if (result != null && result.length() > 0) {
               break;
            }
         }
      }

      // Not found anywhere up the tree throws, with the path of the starting node in the message.
      if (result == null || result.length() == 0) {
         throw new UndeclaredPrefixException(prefix + " " //$NON-NLS-1$
               + UtilConstants.get("is.not.declared.in.scope.of") + " " //$NON-NLS-1$ //$NON-NLS-2$
               + getPath(node));
      } else {
         return result;
      }
   }

   /**
    * Get an XPath-like path leading to the given node.
    * 
    * @param node
    *           the node to determine the path for
    * @return the path, or null for a null node
    */
   public static String getPath( Node node ) {

      if (node == null) {
         return null;
      }

      // Built from the root down using local names, with name and targetNamespace predicates where
      // present. Example: definitions[@targetNamespace='urn:x']/message[@name='m'].
      Node parent = node.getParentNode();
      Element parentElement = null;
      if (parent instanceof Element) {
         parentElement = (Element) parent;
      }
      StringBuilder result = new StringBuilder();
      if (parentElement != null) {
         result.append(XMLUtil.getPath(parentElement)).append('/');
      }
      result.append(node.getLocalName());
      if (node instanceof Element) {
         String name = ((Element) node).getAttribute(NL_NAME);
         if (name != null && name.length() > 0) {
            result.append("[@" + NL_NAME + "='").append(name).append("']"); //$NON-NLS-1$
         }
         String targetNamespace = ((Element) node).getAttribute(NL_TARGET_NAMESPACE);
         if (targetNamespace != null && targetNamespace.length() > 0) {
            result.append("[@" + NL_TARGET_NAMESPACE + "='").append(targetNamespace).append("']"); //$NON-NLS-1$
         }
      }
      return result.toString();
   }

   /**
    * Extract the prefix from a string like "foo:bar".
    * 
    * @param foo
    *           tag name, like "foo:bar"
    * @return the prefix or null
    */
   public static String getPrefix( String foo ) {

      // "a:b" gives "a", while "a:" and "b" give null and ":b" gives "".
      int index = foo.indexOf(':');
      String prefix = null;
      if (index >= 0 && foo.length() > index + 1) {
         prefix = foo.substring(0, index);
      }

      return prefix;
   }
   
   
   public static Element getRootElement(Document doc, boolean stripSoap) {
      Element element = doc.getDocumentElement();
      // With stripSoap, a SOAP 1.1 or 1.2 Envelope is replaced by the first element child of its
      // Body. A missing or empty Body leaves the Envelope, and a Header is ignored.
      if (stripSoap) {
         if (element != null
               && isSoapEnvelopeNamespace(element.getNamespaceURI())
               && NL_ENVELOPE.equals(element.getLocalName())) {
            List<Element> children = getElementChildren(element);
            if (children != null) {
               for (Element child: children) {
                  if (isSoapEnvelopeNamespace(child.getNamespaceURI())
                        && NL_BODY.equals(child.getLocalName())) {
                     List<Element> contentElts = getElementChildren(child);
                     if (contentElts != null && contentElts.size() > 0) {
                        element = contentElts.get(0);
                        break;
                     }
                  }
               }
            }
         }
      }
      return element;
   }
   
   public static String getRootName(Document doc) {

      Element elt = getRootElement(doc, true);
      return elt == null ? null : elt.getLocalName();
   }

   /**
    * Extract the suffix from a string like "foo:bar".
    *
    * @param foo
    *           tag name, like "foo:bar"
    * @return the suffix, like "bar", or null
    */
   public static String getLocalName( String foo ) {
      if (foo == null) {
         return null;
      }

      // "a:b" and "b" give "b", while "a:" and "" give null.
      int index = foo.indexOf(':');
      if (index + 1 < foo.length()) {
         return foo.substring(index + 1);
      }

      return null;
   }

   /**
    * Return the text of the given node.
    * 
    * @param node
    *           null ok
    * @return the text or null
    */
   public static String getText( Node node ) {

      // For an Element only direct character-data children are joined, so text inside child
      // elements is left out. Nothing found gives null, not "".
      if (node instanceof CharacterData) {
         return ((CharacterData) node).getData();
      } else if (node instanceof Attr) {
         return ((Attr) node).getValue();
      } else if (node instanceof Element) {
         StringBuilder result = new StringBuilder();
         Node child = ((Element) node).getFirstChild();
         while (child != null) {
            if (child instanceof CharacterData) {
               String data = ((CharacterData) child).getData();
               if (data != null) {
                  result.append(data);
               }
            }
            child = child.getNextSibling();
         }
         if (result.length() > 0) {
            return result.toString();
         }
      }
      // else
      return null;
   }

   /**
    * Find the value of the given attribute on the first element below the
    * document root that declares it.
    * 
    * @return the possibly null namespace corresponding to the given prefix
    */
   public static String getXMLNameSpace( Document document, String prefix ) {

      // The root itself is not searched; its subtrees are searched depth first in document order.
      Element root = document.getDocumentElement();
      NodeList list = root.getChildNodes();

      for (int i = 0; i < list.getLength(); i++) {
         Node node = list.item(i);
         if (node instanceof Element) {
            Element found = findElement((Element) node, prefix);
            if (found != null) {
               return found.getAttribute(prefix);
            }
         }
      }
      return null;
   }

   /** Is the possibleAncestor actually an ancestor of possibleDescendent? */
   public static boolean isAncestor( Node possibleDescendent,
         Node possibleAncestor ) {

      if (possibleDescendent == null || possibleAncestor == null) {
         return false;
      }

      // else possibleDescendent and possibleAncestor != null
      for (Node ancestor = possibleDescendent.getParentNode(); ancestor != null; ancestor = ancestor.getParentNode()) {
         if (ancestor.equals(possibleAncestor)) {
            return true;
         }
      }

      return false;
   }
   
   public static boolean isGoodXML(String content, boolean allowDTD) {
	   return isGoodXML(new InputSource(new StringReader(content)), allowDTD);
   }

   /**
    * Return true if the given xml content can be parsed. A DTDErrorHandler
    * is used as lexical handler unless allowDTD is set.
    */
   public static boolean isGoodXML(InputSource content, boolean allowDTD) {

      // Any parse failure gives false; IO failures are logged as well.
      try {
         parse(content,
                          new DefaultHandler(), allowDTD ? null : new DTDErrorHandler());
         return true;

      } catch (SAXException e) {
         // fine
      } catch (IOException e) {
         AppLogger.logException(e);
      } 
      catch (DTDException e) {
         // not considered "good"
      }

      return false;
   }

   public static boolean isSoapEnvelope(String content) {
      
      // Null or empty content gives false without parsing.
      if (!StringUtil.hasContent(content)) {
         return false;
      }
      
      SOAPChecker checker = new SOAPChecker();
      
      try {
         parse(content, checker);
         return checker.isSoap();
         
      } catch (SAXException e) {
         return false;
      }
      catch (IOException e) {
         return false;
      }
   }
   
   public static boolean isSoapEnvelopeNamespace( String ns ) {

      if (!NL_SOAP11.equals(ns) && !NL_SOAP12.equals(ns)) {
         return false;
      }
      
      return true;
   }
   
   
   /**
    * Returns a string array containing the local name and namespace of the root element.
    */
   public static String[] getRootNameAndNamespace(String content) {
	   NameRetriever retriever = new NameRetriever();
      try {
         // Null content parses nothing and gives two nulls; unparsable content gives null.
         parse(content, retriever);
         String[] ret = new String[2];
         ret[0] = retriever.getLocalName();
         ret[1] = retriever.getNamespace();
         return ret;
      } catch (SAXException e) {
         return null; // not xml
      } catch (IOException e) {
         return null;
      }
   }

   /**
    * Return true if the given text contains only white space.
    */
   public static boolean isWhitespace( Text text ) {

      String data = text.getNodeValue();
      // Null data counts as whitespace.
      if (data == null || data.trim().length() == 0) {
         return true;
      }
      return false;
   }

   public static void parse( String contents, ContentHandler handler )
         throws SAXException, IOException {

      parse(contents, handler, null);
   }

   public static void parse( String contents, ContentHandler handler,
         LexicalHandler lexHandler ) throws SAXException, IOException {

      if (contents != null) {

         parse(new InputSource(new StringReader(contents)), handler, lexHandler);
      }
   }

   public static void parse( InputSource source, ContentHandler handler,
         LexicalHandler lexHandler ) throws SAXException, IOException {

      // A null source parses nothing and returns normally.
      if (source != null) {

         // Each thread reuses its own SAXParser, so every per-call setting below is set again on
         // each call.
         if (SAX_PARSER == null) {
            SAX_PARSER = new ThreadLocal<SAXParser>() {
               @Override
               protected SAXParser initialValue() {
                  SAXParser newParser = new SAXParser();
                  try {
                     newParser.setFeature(NL_EXTERNAL_GENERAL_ENTITIES_FEATURE, false);
                     newParser.setFeature(NL_EXTERNAL_PARAMETER_ENTITIES_FEATURE, false);
                  } catch (SAXException e) {
                     AppLogger.logException(e);
                  }
                  return newParser;
               }
            };
         }

         SAXParser parser = SAX_PARSER.get();
         parser.setContentHandler(handler);
         if (handler instanceof ErrorHandler) {
            parser.setErrorHandler(((ErrorHandler) handler));
         } else {
            // Clears an error handler left by an earlier call on this thread.
            parser.setErrorHandler(null);
         }
         // A null lexical handler clears one set by an earlier call.
         parser.setProperty(NL_HTTP_XML_ORG, lexHandler);

         // Handlers end parsing early by throwing StopParsingException. It may arrive directly or
         // as the cause of a SAXException, and either way the call returns normally.
         try {
            parser.parse(source);
         }

         // A handler may stop the parsing early.
         catch (StopParsingException e) {
            // fine
         } catch (SAXException e) {
            if (!(e.getException() instanceof StopParsingException)) {
               throw e;
            }
         }
      }
   }

   /**
    * Add namespace attributes to dest for all prefixes declared on source or
    * its ancestors which are referenced within dest.
    * 
    * @param source
    *           possibly null
    * @param dest
    */
   public static void patchNamespaces( Node source, Element dest ) {

      if (source != null) {
         // if no default namespace is in scope for the source, declare an
         // empty default namespace on dest
         String defaultNS = source.lookupNamespaceURI(null);
         // When the source has no default namespace in scope, dest gets xmlns="" so it picks up no
         // default from where it is later placed.
         if (defaultNS == null) {
            defaultNS = "";
         }
         
         if (defaultNS.length() == 0) {
            dest.setAttribute(NL_XMLNS, "");
         }
         
         Set<String> unreferenced = new HashSet<>();
         // Ancestors are visited from the nearest outward. Declarations already on dest are
         // skipped, so the nearest one for a prefix wins.
         while (source instanceof Element) {
            patchNamespacesSingle((Element) source, dest, unreferenced);
            source = source.getParentNode();
         }
      }
   }

   /**
    * @see XMLUtil#patchNamespaces(Node, Element)
    * @param source
    *           the source
    * @param dest
    *           the destination element
    * @param unreferenced
    *           a list of any xmlns:foo strings which were declared in source
    *           but which don't appear inside dest
    */
   private static void patchNamespacesSingle( Element source, Element dest,
         Set<String> unreferenced ) {

      NamedNodeMap atts = source.getAttributes();

      if (atts != null) {
         for (int i = 0; i < atts.getLength(); i++) {
            Attr at = (Attr) atts.item(i);
            String name = at.getName();
            if (name.startsWith(NL_XMLNS)
                  && !dest.hasAttribute(name)
                  && !unreferenced.contains(name)) {
               int index = name.indexOf(':');
               if (index >= 0 && index + 1 < name.length()) {
                  String foo = name.substring(index + 1);
                  // A prefixed declaration is copied only when dest references the prefix. If not,
                  // its name is recorded so an outer declaration of the same prefix is skipped
                  // too.
                  if (ReferenceFinder.references(dest, foo)) {
                     dest.setAttribute(name, at.getValue());
                  } else {
                     unreferenced.add(name);
                  }
               } else {
                  // A default xmlns declaration is copied whenever dest has none.
                  dest.setAttribute(name, at.getValue());
               }
            }
         }
      }
   }

   /**
    * Remove all child nodes from the given node.
    * 
    * @param node
    *           possibly null.
    */
   public static void removeChildren( Node node ) {

      removeChildren(node, null, null);
   }

   public static void removeChildren( Node node, QName match ) {

      removeChildren(node, match.getNamespaceURI(), match.getLocalPart());
   }
      
   /**
    * Remove all child nodes from the given node matching the given
    * namespace/local-name. If null is passed for the namespace and
    * local name, then no matching occurs.
    * 
    * @param node
    * @param namespace
    * @param localName
    */
   public static void removeChildren( Node node, String namespace, String localName ) {
      
      if (node != null) {
         // Matching applies only when both names are non-null; otherwise every child is removed.
         boolean hasNamespaceAndLocalName = namespace != null
               && localName != null;
         Node child = node.getFirstChild();
         while (child != null) {
            if (hasNamespaceAndLocalName
                  && (!namespace.equals(child.getNamespaceURI()) || !localName
                        .equals(child.getLocalName()))) {
               // mismatch - ignore
               child = child.getNextSibling();
            } else {
               // The next sibling is taken before removal, since a removed node has no siblings.
               Node nextChild = child.getNextSibling();
               node.removeChild(child);
               child = nextChild;
            }
         }
      }
   }

   /**
    * Serialize the given node as xml using an indenting XMLSerializer. Declares
    * all namespaces which might be in scope.
    * 
    * @param node
    *           a DOM Document or Element
    * @return the resulting xml or error message
    */
   public static String serialize( Node node ) {

      // A Document gets a declaration and indenting; an Element gets neither.
      boolean isDoc = node instanceof Document;
      return serialize(node, isDoc, isDoc);
   }

   /**
    * Serialize the given node as xml with the default 4 spaces indentation.
    * 
    * @param node
    *           a DOM Document or Element
    * @param xmlDeclaration
    *           should an xml declaration be included?
    * @param indenting
    *           should the output be indented?
    * @return the resulting xml or error message
    */
   public static String serialize( Node node, boolean xmlDeclaration,
         boolean indenting ) {
      return serialize(node, xmlDeclaration, indenting, 4);
   }


   /**
    * Serialize the given node as xml using an indenting XMLSerializer. Declares
    * all namespaces which might be in scope.
    * 
    * @param node
    *           a DOM Document or Element
    * @param xmlDeclaration
    *           should an xml declaration be included?
    * @param indenting
    *           should the output be indented?
    * @param indent
    *           - Number of white spaces to be used for indentation;
    * @return the resulting xml or error message
    */
   public static String serialize( Node node, boolean xmlDeclaration,
         boolean indenting, int indent ) {

      String result = null;

      // Character data and attributes return their raw value, unescaped and without markup.
      if (node instanceof CharacterData) {
         result = ((CharacterData) node).getData();
      } else if (node instanceof Attr) {
         result = ((Attr) node).getValue();
      } else if (node instanceof Element) {
         Element elem = (Element) node;
         String encoding = getXmlEncoding(elem.getOwnerDocument());
         OutputFormat format = new OutputFormat(elem.getOwnerDocument(),
               encoding, true);
         if (indenting) {
            format.setIndent(indent);
         } else {
            format.setPreserveSpace(false);
            format.setIndenting(false);
         }
         format.setOmitXMLDeclaration(!xmlDeclaration);

         StringWriter sink = new StringWriter();
         // An element that is not the root of its document is deep-imported into a new document so
         // the serializer writes it as a root. If the import throws, the original element is
         // serialized instead.
         if (elem.getOwnerDocument().getDocumentElement() != elem) {
            Document doc = new DocumentImpl();
            try {
               doc.appendChild(doc.importNode(elem, true));
               elem = doc.getDocumentElement();
            } catch (Exception ex) {
               // do nothing

            }
         }
         // node is still the original, so declarations in scope on its ancestors are copied onto
         // elem. When elem is already the document element, no copy was made and the attributes
         // are added to the caller's own element.
         patchNamespaces(node, elem);
         try {
            XMLSerializer serializer = new XMLSerializer(sink, format) {
               @Override
               protected ElementState content() throws IOException {

                  // hack work around for indent no effect for whitespaces
                  // only
                  ElementState result = super.content();
                  // Non-blank text keeps its spacing even when indenting; only whitespace-only
                  // text is left to the indenting rules.
                  if (fCurrentNode instanceof Text) {
                     Text text = (Text) fCurrentNode;
                     if (text.getData().trim().length() > 0) {
                        // keep the space of non-blank text content
                        result.preserveSpace = true;
                     }
                  }
                  return result;
               }
            };

            // Serialize only inside the node being checked
            serializer.serialize(elem);
            result = sink.toString();
         } catch (IOException e) {
            AppLogger.logException(e);
            result = Util.getMessage(e);
         }

      } else if (node instanceof Document) {
         result = serialize(((Document) node).getDocumentElement(),
               xmlDeclaration, indenting, indent);
      } else {
         AppLogger.firewall("Unsupported type for serialization: " + Util.debugString(node)); //$NON-NLS-1$
      }

      // Unsupported node types and null end here and give an empty string.
      if(result == null){
         return ""; //$NON-NLS-1$
      }

      // Replace '>' chars inside quoted attribute values of opening tags
      int indexPrevLT;
      int indexNxtGT;

      int indexQuot0 = 0;
      int indexQuot1 = result.indexOf('\"', indexQuot0);
      // Escapes '>' inside a quoted attribute value of a tag. A quote opens a value only when the
      // nearest '<' before it has no '>' between them. For example <a b="x>y"> becomes <a
      // b="x&gt;y">, while quotes in text after a closed tag are passed over.
      while(indexQuot1 != -1){

         indexQuot0 = indexQuot1 + 1;
         // find opening xml-tag
         indexPrevLT = result.substring(0, indexQuot1).lastIndexOf('<');
         if(indexPrevLT >= 0){
            indexNxtGT = result.substring(indexPrevLT, indexQuot1).indexOf('>');
            if(indexNxtGT < 0){
               // the quote opens an attribute value
               for(; indexQuot0 < result.length(); indexQuot0++){
                  // A quote preceded by a backslash does not end the value; scanning continues
                  // past it.
                  char ch = result.charAt(indexQuot0);
                  if(ch == '>'){
                     result = result.substring(0, indexQuot0) +
                        NL_GT + result.substring(indexQuot0 + 1);
                     // The entity is three characters longer than '>'. Moving indexQuot0 onto its
                     // ';' lets the loop increment land just after it: with '>' at 8 the index
                     // becomes 11, and scanning resumes at 12.
                     indexQuot0 = indexQuot0 + NL_GT.length() - 1;
                  } else if(ch == '\"' && result.charAt(indexQuot0 - 1) != '\\'){
                     // Finding matching attribute quote; the next search starts after it
                     indexQuot0++;
                     break;
                  }
               }
            }
         }
         indexQuot1 = result.indexOf('\"', indexQuot0);
      }

      return result;
   }


   public static String getXmlEncoding( Document doc ) {
      // A null or empty encoding gives UTF-8.
      String encoding = doc.getXmlEncoding();
      if (!StringUtil.hasContent(encoding)) {
         encoding = NL_UTF8;
      }
      return encoding;
   }
   
   /**
    * Serialize the given node as xml using <code>numberOfSpaces</code>
    * spaces for each level of indentation.
    * 
    * @param node a DOM Document or Element
    * @return the resulting xml or error message
    */
   public static String serialize(Node node, int numberOfSpaces) {
      boolean isDoc = node instanceof Document;
      return serialize(node, isDoc, isDoc, numberOfSpaces);
   }   

   /**
    * Write the given document to the given Writer with indent 1
    */
   public static void serialize(Writer writer, Document doc)
         throws IOException {

      serialize(writer, doc, NL_UTF8);
   }

   public static void serialize(Writer writer, Document doc, String encoding)
         throws IOException {
      // now start printing xml
      // Beautified as per node type
      DOMtreeBeautifier.beautify(doc, 1);
      // The caller's document is beautified in place with indent 1 before writing.
      OutputFormat format = new OutputFormat();
      format.setPreserveSpace(true);
      format.setIndenting(true);
      format.setIndent(1);
      format.setEncoding(encoding);
      XMLSerializer serializer = new XMLSerializer(writer, format);
      serializer.serialize(doc);

   }

   public static String serializeRawDom(Document doc) {

      String xmlStr = null;

      try {
         xmlStr = TransformUtil.convertDocumentToString(doc);
      } catch (TransformerException e) {
         // The fallback works on a deep clone so namespace patching does not touch the caller's
         // document; it uses indent 0.
         xmlStr = serialize(doc.cloneNode(true), true, true, 0);
      }
      return xmlStr;
   }


   /**
    * Sets the text on the given DOM Element - either replaces existing text or
    * adds new text to the Element.
    * 
    * @param elem
    * @param text - the new text
    */
   public static void setText( Element elem, String text ) {

      if (elem != null) {
         Node node = elem.getFirstChild();
         while (node != null) {
            // Only the first character-data child is replaced and later ones stay. With none, a
            // text node is appended.
            if (node instanceof CharacterData) {
               ((CharacterData) node).setData(text);
               return;
            }
            node = node.getNextSibling();
         }
         elem.appendChild(elem.getOwnerDocument().createTextNode(text));
      }
   }

   public static String stripNamespace( String foo ) {

      // "a:b" gives "b"; "b" and "a:" come back unchanged.
      int index = foo.indexOf(':');
      if (index >= 0 && foo.length() > index + 1) {
         return foo.substring(index + 1);
      }
      return foo;
   }

   public static String stripXMLProlog(String xml){

      if(xml == null){
         return xml;
      }

      // A prolog is removed only when it starts at index 0, and the rest is trimmed: "<?xml
      // version=\"1.0\"?>\n<a/>" gives "<a/>".
      if (xml.startsWith(NL_XML_PROLOG_PREFIX)) {

         int end = xml.indexOf(NL_XML_PROLOG_POSTFIX);
         if (end > -1) {
            return xml.substring(end + NL_XML_PROLOG_POSTFIX.length(),
               xml.length()).trim();
         }
      }
      return xml;
   }


   /**
    * Create an XML representation of a String that is suitable for use within
    * an XML attribute value. Encodes &amp;, &lt;, &gt; and &quot; as entities
    * and other characters outside printable ASCII as hex character
    * references.
    * 
    * @param s
    *           the String to convert
    * @param canonical
    *           if <code>true</code> then tab, line feed and carriage return
    *           are encoded as character references too
    * @return the encoded String, or an empty string if the input string
    *           was null
    */
   public static String toAttributeXML( String s, boolean canonical ) {

      if (s == null) {
         return ""; //$NON-NLS-1$
      }
      StringBuilder b = new StringBuilder();
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         switch (c) {
            case '\t':
               if (canonical) {
                  b.append("&#9;"); //$NON-NLS-1$
               } else {
                  b.append("\t"); //$NON-NLS-1$
               }
               break;
            case '\n':
               if (canonical) {
                  b.append("&#10;"); //$NON-NLS-1$
               } else {
                  b.append("\n"); //$NON-NLS-1$
               }
               break;
            case '\r':
               if (canonical) {
                  b.append("&#13;"); //$NON-NLS-1$
               } else {
                  b.append("\r"); //$NON-NLS-1$
               }
               break;
            case '"':
               b.append(NL_QUOT);
               break;
            case '&':
               b.append(NL_AMP);
               break;
            case '<':
               b.append(NL_LT);
               break;
            case '>':
               b.append(NL_GT);
               break;
            default:
               int code = c;
               // Other characters outside printable ASCII become lowercase hex references: 'é'
               // (0xE9) gives "&#xe9;" and DEL (127) gives "&#x7f;".
               if (code >= 0 && code < 32 || code > 126) {
                  b.append("&#x"); //$NON-NLS-1$
                  b.append(Integer.toHexString(code));
                  b.append(';');
               } else {
                  b.append(c);
               }
               break;
         }
      }
      return b.toString();

   }

   /**
    * Get a String from the given Text, Attr, EntityReference or Element node.
    *
    * @param n an EntityReference must have exactly one child
    *
    * @return the string
    * @exception IllegalArgumentException if the node cannot be decoded
    */
   public static String toString( Node n ) {
      if (n instanceof Text || n instanceof Attr) {
         return n.getNodeValue();
      } else if (n instanceof EntityReference) {
         NodeList list = n.getChildNodes();
         // An EntityReference must have exactly one child.
         if (list.getLength() != 1) {
            throw new IllegalArgumentException(CANNOT_DECODE+n.getNodeName());
         } // else
         Node v = list.item(0);
         if (v instanceof Text) {
            return ((Text)v).getData();
         } else {
            String NL_UNEXPECTED = "Unexpected: "; //$NON-NLS-1$
            AppLogger.firewall(NL_UNEXPECTED+v.getClass());
            return v.toString(); // of limited utility
         }
      } else if (n instanceof Element) {
         try {
            
            // Set up the output transformation
            OutputFormat format = new OutputFormat();

            format.setPreserveSpace(true);
            format.setOmitXMLDeclaration(true);

            StringWriter writer = new StringWriter();
            XMLSerializer serializer = new XMLSerializer(writer, format);

            // Now serialize it
            serializer.serialize((Element) n);
            return writer.toString();
         } catch (IOException e) {
            AppLogger.logException(e);
         }
      }
      // Other node types, and an Element whose serialization failed, throw here.
      throw new IllegalArgumentException(CANNOT_DECODE+n.getNodeName()+" ["+n.getClass().toString()+"]");
   }

   /**
    * Get a String from the given NodeList
    *
    * @param n the nodes, each as accepted by {@link #toString(Node)}. It
    * may also be empty in which case an empty String is returned
    *
    * @return the string
    */
   public static String toString( NodeList n ) {
      if (n.getLength() == 0) {
         return ""; //$NON-NLS-1$
      } else if (n.getLength() == 1) {
         return toString(n.item(0));
      } // else
      StringBuilder b = new StringBuilder();
      for (int i=0; i<n.getLength(); i++) {
         b.append(toString(n.item(i)));
      }
      return b.toString();
   }
   
   /**
    * Create an XML representation of a String that is suitable for use within
    * an XML tag.
    * 
    * @param s
    *           the String to convert
    * @param canonical
    *           passed on to {@link StringUtil#toXML(String, boolean, boolean)}
    * @return the String with the "bad" XML characters entitized
    */
   public static String toXML( String s, boolean canonical ) {
      return toXML(s, canonical, false);
   }
   
   public static String toXML( String s, boolean canonical, boolean makeUniformQuote ) {
      return StringUtil.toXML(s, canonical, makeUniformQuote);
   }
   private static final String NL_EMPTYTAGNAME = "anonymous";
   
   /**
    * Sanitizes a String to be used as an XML tag name. Letters, '_' and ':'
    * are kept everywhere; digits, '.' and '-' are kept except at the start;
    * all other characters are removed. The method calls itself again when
    * anything was removed.
    * 
    * @param s tag name or ""
    * @return sanitized tag name, or "anonymous" for a null or empty name
    */
   public static String sanitizeXMLTagName(String s) {
      
      if (s == null || s.equals("")) { //$NON-NLS-1$
         return NL_EMPTYTAGNAME;
      }
      
      StringBuilder b = new StringBuilder();
      boolean changed = false;
      
      for (int i=0; i<s.length(); i++) {
         
         char c = s.charAt(i);
         
         if (Character.isLetter(c)) {
            
            b.append(c);
            
         } else if (Character.isDigit(c)) {
            if (i != 0) {
               b.append(c);
            } else {
               changed = true;
            }
         }  else {
            
            switch (c) {
               case '.': // "." allowed in full XML name
               case '-': // "-" allowed in full XML name
                  if (i != 0) {
                     b.append(c);
                  } else {
                     changed = true; // ignore char at start
                  }
                  break;
               case '_': // "_" allowed in full XML name
               case ':': // ":" allowed to handle NS
                  b.append(c);
                  break;
               default:
                  changed = true;
            } // end of switch
         }
                  
      } // end of for
      
      // Each pass that drops something is shorter, so the recursion ends: "-1x" gives "1x" and
      // then "x", and "123" shrinks to "" and so to "anonymous".
      if (changed) {
         return sanitizeXMLTagName(b.toString());  
      } // else
      
      return b.toString();
   }
   
   /**
    * Get all the nodes spanned by the given start and end nodes
    * 
    * @param start the node from which the nodes will start
    * @param end the node at which the nodes will end
    * @param doc the document containing the start and end nodes
    * @return an empty Vector if doc doesn't implement DocumentTraversal. This
    *         includes the start and end nodes themselves.
    */
   public static Vector<Node> getSpannedNodes( Node start, final Node end,
         Document doc ) {

      Vector<Node> nodes = new Vector<>();
      if (doc instanceof DocumentTraversal) {
         DocumentTraversal traversal = (DocumentTraversal) doc;
         final Node start1 = start;
         // The filter is stateful and relies on acceptNode being called once per node in document
         // order. For a NodeIterator, REJECT works like SKIP, so children of rejected nodes are
         // still visited.
         NodeFilter filter = new NodeFilter() {
            boolean accepting = false;

            @Override
            public short acceptNode( Node n ) {
               if (n == start1) {
                  this.accepting = true;
               }

               short ret = 0;
               if (this.accepting) {
                  ret = NodeFilter.FILTER_ACCEPT;
               } else {
                  ret = NodeFilter.FILTER_REJECT;
               }

               // Acceptance is turned off only after ret is set, so end itself is included. If end
               // never comes, everything from start to the end of the document element is
               // returned.
               if (n == end) {
                  this.accepting = false;
               }
               return ret;
            }
         };
         Node node = null;
         // The iteration is rooted at the document element, so nodes outside it are never
         // returned.
         NodeIterator nodeIt = traversal.createNodeIterator(doc.getDocumentElement(),
               NodeFilter.SHOW_ALL, filter, false);
         while ((node = nodeIt.nextNode()) != null) {
            nodes.add(node);
         }
         return nodes;
      }
      // else
      return nodes;
   }

   /**
    * Get all the text nodes spanned by the given start and end nodes
    * 
    * @param start the node from which the nodes will start
    * @param end the node at which the nodes will end
    * @param doc the document containing the start and end nodes
    * @return an empty Vector if doc doesn't implement DocumentTraversal. This
    *         includes the start and end nodes themselves.
    */
   public static Vector<Node> getSpannedTextNodes( Node start, final Node end,
         Document doc ) {

      Vector<Node> spannedNodes = getSpannedNodes(start, end, doc);
      Vector<Node> textNodes = new Vector<>();
      Iterator<Node> it = spannedNodes.iterator();
      while (it.hasNext()) {
         Node node = (Node) it.next();
         if (node instanceof Text) {
            textNodes.add(node);
         }
      }
      return textNodes;
   }

   /**
    * Get a Vector of all the text { @link Text} children with substance (non
    * blank) of the given node
    * 
    * @param node
    *           the node to be checked (e.g. parent of text)
    * @return a Vector of text nodes
    */
   public static Vector<Node> getTextChildren( Node node ) {

      Vector<Node> v = new Vector<>();
      NodeList list = node.getChildNodes();
      for (int i = 0; i < list.getLength(); i++) {
         Node child = list.item(i);
         // CDATA sections are Text as well and are included.
         if (child instanceof Text) {

            String nodeText = XMLUtil.getText(child);
            if (!StringUtil.isWhitespace(nodeText)) {
               v.add(child);
            }
         }
      }
      return v;
   }

   /** <code>node</code> may be null. */
   public static List<Element> getElementChildren( Node node ) {
      // A null node gives null, not an empty list.
      if (node == null) {
         return null;
      }
      
      List<Element> elements = new LinkedList<>();
      NodeList list = node.getChildNodes();
      for (int i = 0; i < list.getLength(); i++) {
         Node child = list.item(i);
         if (child.getNodeType() == Node.ELEMENT_NODE) {
            elements.add((Element)child);
         }
      }
      return elements;
   }
   
   /**
    * Get the given node and all its children, recursively
    * @param node
    */
   public static List<Node> getAllChildren(Node node) {
      ArrayList<Node> list = new ArrayList<>();
      
      // Pre-order, with node itself first.
      list.add(node);
      NodeList nodeList = node.getChildNodes();
      for (int i = 0; i < nodeList.getLength(); i++) {
         Node child = nodeList.item(i);
         list.addAll(getAllChildren(child));
      }
      return list;
   }
   
   /**
    * Declares missing namespaces on extracted branch xml documents so they can be
    * more easily reimported into an existing xml file. May insert namespaces in 
    * three places:
    * 1) On extracted root node of an xml branch, or
    * 2) At a location below the extracted root node where the current namespace 
    *    may not be in scope, or 
    * 3) On another value in the xml fragment that has a different prefix 
    * 
    * @param currentNode Starting node to search
    * @param extractionPoint Identifies the parent element of the extracted 
    *  XML document. The new namespaces could be declared on this element to
    *  keep the fragment self documenting (unless case #2 occurs)
    */
   public static void declareMissingNamespaces(Node currentNode, final Node extractionPoint) {
      
      if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
         
         // traverse the DOM tree in a depth first manner. We check children
         // before we check the parents.
         if (currentNode.hasChildNodes()) {
            NodeList nodeList = currentNode.getChildNodes();
            // The length is read once. Only attributes are added below, so the child list does not
            // change.
            int len = nodeList.getLength();
            for (int i = 0; i < len; i++) {
               Node child = nodeList.item(i);
               if(child != null && child.getNodeType() == Node.ELEMENT_NODE) {
                  declareMissingNamespaces(child, extractionPoint);
   
               }
            }      
         }
         
         declareMissingNamespacesForOneNode(currentNode, extractionPoint);      
      }   
   }
   
   /**
    * Insert an attribute nodes where there is a prefix value that is lacking
    * its xmlns:foo attribute declaration. This is the actual detection &
    * implementation which occurs on a per-node basis.
    * 
    * @param node must not be a text node
    * @param extractionPoint the point where parsing must stop its attempts 
    * to find the namespace. The current namespace 
    * isn't in scope. Rather, the user is extracting an xml fragment which 
    * may or may not have a namespace.
    */
   private static void declareMissingNamespacesForOneNode(Node node, Node extractionPoint) {
      
      // The prefix of the xsi:type value is used: "tns:Order" gives "tns".
      String typeNS = XMLUtil.getTypeNSValue(node);
      if (typeNS != null) {
         int idx = typeNS.indexOf(":");
         typeNS = (idx > -1) ? typeNS.substring(0, idx) : typeNS;
         boolean outsideExtractionArea = false;
         // Walks from node upward. An attribute on the way that uses the prefix ends the search
         // without inserting anything. A matching xmlns declaration is declared again on the
         // element that holds it.
         for (Node parent = node; parent != null; parent = parent.getParentNode()) {

            // Runs on the step after extractionPoint was checked: the uri bound at extractionPoint
            // is declared on it. If extractionPoint is not an ancestor, nothing is inserted.
            if (outsideExtractionArea) {

               // Reached upper limit of current search; All attempts
               // were unsuccessful.
               insertNSDeclaration(extractionPoint, typeNS, extractionPoint
                     .lookupNamespaceURI(typeNS));
               break;
            }

            outsideExtractionArea = extractionPoint.equals(parent);

            NamedNodeMap attrMap = parent.getAttributes();
            if (attrMap == null || attrMap.getLength() == 0) {
               continue;
            }
            Node declNode = null;
            // Attributes are scanned last to first, and the first match found is kept.
            for (int index = attrMap.getLength() - 1; index >= 0; index--) {

               Node aNode = attrMap.item(index);
               // 2 Possible Cases:

               // Does an attribute already exist for it? Short Circuit and return
               // immediately
               if (aNode.getPrefix() != null && aNode.getPrefix().equals(typeNS)) {
                  return;
               }

               // Case 2: Could this be it???
               if (declNode == null && isMatchingDeclaration(aNode, typeNS)) {
                  declNode = aNode;
               }
            }
            // Success for 2
            if (declNode != null && declNode.getLocalName() != null) {
               insertNSDeclaration(parent, typeNS, declNode.getNodeValue());
               break;
            }
         }
      }
   }
   
   /**
    * "xmlns:tns" matches "tns". A name with nothing after the colon never matches.
    */
   private static boolean isMatchingDeclaration(Node aNode, String typeNS) {
      int colonIndex = aNode.getNodeName().indexOf(":");
      if (colonIndex == -1 || colonIndex + 1 >= aNode.getNodeName().length()) {
         return false;
      }
      if (aNode.getNodeName().startsWith(NL_XMLNS_COLON)
            && typeNS.equals(aNode.getNodeName().substring(colonIndex + 1))) {
         return true;
      }

      return false;
   }

   private static void insertNSDeclaration(Node node, String typeNS, String uri) {
      // A null uri inserts nothing. createAttribute makes a non-namespace attribute named
      // xmlns:prefix.
      if (uri != null) {
         Node namespaceNode = node.getOwnerDocument().createAttribute(
               NL_XMLNS_COLON + typeNS);
         namespaceNode.setNodeValue(uri);
         node.getAttributes().setNamedItem(namespaceNode);
      }
   }
   
   public static String getTypeNSValue(Node node) {
      NamedNodeMap aMap = node.getAttributes();
      Node typeNode = null;

      // xsi:type is looked up by namespace, so it is only found in a namespace-aware DOM.
      // Unprefixed values give null.
      if (aMap != null) {
         typeNode = aMap.getNamedItemNS(XMLUtil.NL_XSI_NAMESPACE,
               NL_TYPE);
      }
      if (typeNode == null || typeNode.getNodeValue().indexOf(":") == -1) {
         return null;
      }

      return typeNode.getNodeValue();
   }

   /** Given a String, return the XML markup representing an opening tag */
   public static String openElement(final String name) {
      StringBuilder buf = new StringBuilder();
      buf.append('<');
      buf.append(name);
      buf.append('>');
      return buf.toString();
   }
   
   /** Given a String, return the XML markup representing an opening tag */
   public static String openElement(final String name, final String attributeName, final String attrValue) {
      Map<String, String> map = new TreeMap<>();
      map.put(attributeName, attrValue);
      return openElement(name, map);
   }
   
   /** Given a String, return the XML markup representing an opening tag which may or may not have attributes */
   public static String openElement(final String elemName, final Map<String, String> attributes) {
      StringBuilder buf = new StringBuilder();
      buf.append('<');
      buf.append(elemName);
      if (attributes != null) {
         for (Map.Entry<String, String> entry : attributes.entrySet()) {
            buf.append(getAttribute(entry.getKey(), entry.getValue()));   
         }
      }
      buf.append('>');
      return buf.toString();
   }

   /** Given a String, return the XML markup representing a closing tag */
   public static String closeElement(final String name) {
      StringBuilder buf = new StringBuilder();
      buf.append("</");
      buf.append(name);
      buf.append('>');
      return buf.toString();
   }
   
   /** Given a name and a text, return the XML markup representing an elements with tags and text */
   public static String createElement(final String name, final String text) {
      StringBuilder buf = new StringBuilder();
      // The element name is not escaped; the text is.
      buf.append(openElement(name));
      buf.append(toXML(text, true));
      buf.append(closeElement(name));
      return buf.toString();
   }
   
   /** Given a name, an attribute, an attribute value, and some text, return the XML markup representing an elements with tags and text */
   public static String createElement(final String name, final String text, final String attributeName, final String value)
   {
      StringBuilder buf = new StringBuilder();
      buf.append(openElement(name, attributeName, value));
      buf.append(toXML(text, true));
      buf.append(closeElement(name));
      return buf.toString();
   }
   
   /** Given a String, return the XML markup representing an attribute */
   public static String getAttribute(final String attributeName, final String attributeValue) {
      // The name is written as given, while the value is escaped through toXML with canonical
      // true. A null value writes name="".
      StringBuilder buf = new StringBuilder();
      buf.append(" ");
      buf.append(attributeName);
      buf.append(NL_EQUALS_QUOTE);
      if (attributeValue != null)
         buf.append(toXML(attributeValue, true));
      buf.append(NL_QUOTE);
      return buf.toString();
   }
   
   /** Given a String, return the XML markup representing an attribute */
   public static String getAttribute(final String attributeName, final long attributeValue) {
      StringBuilder buf = new StringBuilder();
      buf.append(" ");
      buf.append(attributeName);
      buf.append(NL_EQUALS_QUOTE);
      buf.append(attributeValue);
      buf.append(NL_QUOTE);
      return buf.toString();
   }
   
   /** Given a String, return the XML markup representing an attribute */
   public static String getAttribute(final String attributeName, final boolean attributeValue) {
      StringBuilder buf = new StringBuilder();
      buf.append(" ");
      buf.append(attributeName);
      buf.append(NL_EQUALS_QUOTE);
      buf.append(attributeValue);
      buf.append(NL_QUOTE);
      return buf.toString();
   }

   public static String wrapCDATA(final String str) {
      return NL_CDATA + str + NL_CDATA_END;
   }

   /**
    * @param xmlContent is returned unchanged if it is not good xml or
    *           numDecimals is negative
    */
   public static String roundNumbers(String xmlContent, 
         String[] xPaths, int numDecimals, boolean removeTrailingZeroes) throws IOException, ParserConfigurationException, SAXException, XPathExpressionException {
      
      String ret = xmlContent;
      
      // Bad XML or a negative numDecimals returns the content unchanged.
      if (!isGoodXML(xmlContent, false)) {
         AppLogger.getLogger().showMessage(CANNOT_ROUND_BAD_XML);
      } else if (numDecimals >= 0) {
         
         XPathFactory xPathFactory = XPathFactoryCache.getFactory();
         
         Document xmldoc = buildDocumentFromString(xmlContent);
         for (String xPath : xPaths) {
            NodeList nodeList = (NodeList)xPathFactory.newXPath().evaluate(xPath, xmldoc, XPathConstants.NODESET);
            
            for (int j = 0; j < nodeList.getLength(); j++) {
               Node node = nodeList.item(j);
               String text = getText(node);
               if (text != null) {
                  if (shouldRoundNumber(xPath, text, numDecimals)) {
                     String adjustedText = roundNumber(text, numDecimals, removeTrailingZeroes);
                     // setTextContent on an Element replaces all its children with a single text
                     // node.
                     node.setTextContent(adjustedText);
                  }
               }   
            }
         }
         // The whole document is reserialized with a declaration and indenting, so formatting can
         // change even when nothing was rounded.
         ret = serialize(xmldoc);
      }
      return ret;
   }

   /** Return true if we need to round number */
   private static boolean shouldRoundNumber(String xPath, String number,
         int numDecimals) {
      int indexOfDecimal = -1;
      
      // Only values that parse as a double and have more digits after the '.' than requested are
      // rounded. "1.234" with 2 decimals has 3 and is rounded; "1.2" and "12" are left as they
      // are. A parse failure is reported and the value is kept.
      try {
         Double.parseDouble(number);
         indexOfDecimal = number.indexOf('.');
      } catch (NumberFormatException e) {
         AppLogger.showMessage(xPath + ": " + e.getLocalizedMessage());
      }

      // Round only numbers with more decimals than requested
      return indexOfDecimal != -1 && number.length() - indexOfDecimal - 1 > numDecimals;
   }

   /** Round to the number of decimals specified */
   private static String roundNumber(String text,
         int numDecimals, boolean removeTrailingZeroes) {

      StringBuilder ret = new StringBuilder(text);
      // digit is the index of the last kept character. For "2.345" with 2 decimals, indexOf('.')
      // is 1 and digit is 3. For "9.996" the result is "10.00", or "10" with trailing zeroes
      // removed.
      int digit = ret.indexOf(".") + numDecimals;
      roundUp(ret, digit);
      // With 0 decimals "2.5" rounds to "3.", and the dangling '.' is dropped to give "3".
      if (numDecimals == 0) {
         // always remove the trailing "." when using 0 decimals
         ret.deleteCharAt(ret.length() - 1);
      } else if (removeTrailingZeroes) {
         // Trailing zeroes are stripped, then a bare '.', so "10.00" becomes "10" and "1.50"
         // becomes "1.5".
         digit = ret.length() - 1;
         while(digit > 0 && ret.charAt(digit) == '0') {
            digit--;
         }
         // remove the trailing "." too
         if (ret.charAt(digit) == '.') {
            digit--;
         }
         ret.delete(digit + 1, ret.length());
      }
      return ret.toString();
   }

   /** Cut off after the given digit and round last digit up or down */
   private static void roundUp(StringBuilder ret, int digit) {
      
      // Rounds half up on the first dropped digit only: '5' to '9' carry. shouldRoundNumber
      // guarantees a character exists after digit.
      boolean roundUp = ret.charAt(digit + 1) > '4';
      ret.delete(digit + 1, ret.length());
      
      // Carry the round up to the left
      while(roundUp && digit >= 0) {
         char digitChar = ret.charAt(digit);
         // We are at the very beginning of the string (too much left to the decimal)
         if (digit == 0 && (digitChar == '9' || digitChar == '.')){
            if (digitChar == '9') {
               ret.setCharAt(digit, '0');
            }
            
            // Add additional 1
            ret.insert(0, '1');
            
            // Done processing number
            roundUp = false;
         } else if (digitChar == '9') {
            // We encountered a 9. Set to 0 and continue to roundup
            ret.setCharAt(digit, '0');
         } else if (digitChar == '.') {
            // We encountered a . Leave as it is and continue to roundup
         } else {
            // This is not a . or 9 so round up is done.
            ret.setCharAt(digit, (char)(digitChar + 1));
            roundUp = false;
         }
         digit--;
      }
   }
   
   public static QName getQNameFromString( String name, Element context ) {
      return getQNameFromString(name, context, false);
   }

   /**
    * Gets a QName from a string using the namespace context from an Element.
    * @param name the qualified name
    * @param context the element providing the namespace context
    * @param defaultNS true if handling a default namespace
    * @return the QName, or null if name or context is null or the prefix is
    *         not declared
    */
   public static QName getQNameFromString(String name, Element context, boolean defaultNS) {
      if (name != null && context != null) {
         String prefix = XMLUtil.getPrefix(name);
         // An unprefixed name without defaultNS gets no namespace. With defaultNS, the default in
         // scope is used, and if none is declared the result is null.
         if (prefix == null && !defaultNS) {
            return new QName("", name);
         } else {
            try {
               String ns = XMLUtil.getNamespaceURI(prefix, context);
               String local = XMLUtil.getLocalName(name);
               return new QName(ns, local);
            } catch (UndeclaredPrefixException e) {
               return null;
            }
         }
      }
      return null;
   }
   
   public static Document getOwnerDocument( Node node ) {
      // A Document's getOwnerDocument() is null, so a Document is returned as itself.
      return (node instanceof Document) ? (Document)node : node.getOwnerDocument();
   }
   
   public static boolean sort( Document doc, String targetXPathStr,
         String[] keyXPaths, boolean[] numbers ) throws XPathExpressionException {

      XPathFactory factory = XPathFactoryCache.getFactory();

      // Set up the targets
      XPath targetXPath = factory.newXPath();
      NodeList targetList = (NodeList) targetXPath.evaluate(targetXPathStr, 
            doc, XPathConstants.NODESET);
      // Nothing selected returns false and leaves the document untouched.
      if (targetList.getLength() == 0) {
         return false;
      }

      Map<Node, List<Node>> families = groupFamilies(targetList);

      // Sort each family
      for (Map.Entry<Node, List<Node>> family: families.entrySet()) {
         // Each parent's targets are sorted on their own; targets under different parents never
         // mix.
         Node sortParent = family.getKey();
         List<Node> siblings = family.getValue();
         sortSiblings(keyXPaths, numbers, factory, siblings, sortParent);
      }

      return true;
   }

   private static void sortSiblings( String[] keyXPaths, boolean[] numbers,
         XPathFactory factory, List<Node> targetList, Node sortParent )
         throws XPathExpressionException {

      // Every target is removed and then appended in sorted order, so targets end up after their
      // parent's non-target children.
      AggregateSortKey[] keysArr = new AggregateSortKey[targetList.size()];
      // AggregateSortKey does not override equals or hashCode, so this map is keyed by identity
      // and keys that compare equal still map to their own nodes.
      Map<AggregateSortKey, Node> keyNodeMap = new HashMap<>();
      
      for (int i=0; i<targetList.size(); i++) {
         Node node = targetList.get(i);
         AggregateSortKey aggregateKey = new AggregateSortKey();
         for (int j=0; j<keyXPaths.length; j++) {
            String keyXPathStr = keyXPaths[j];
            XPath keyXPath = factory.newXPath();
            // evaluate without a return type yields a String; a path matching nothing gives ""
            // rather than null.
            Comparable<?> key = (Comparable<?>) keyXPath.evaluate(keyXPathStr, node);
            if (numbers != null && j < numbers.length && numbers[j] && key != null) {
               try {
                  key = Double.parseDouble(key.toString());
               } catch (NumberFormatException e) {
                  key = null;
               }
            }
            // A numeric key that fails to parse falls back to the node's position i.
            if (key == null) {
               key = i; // handles null
            }            
            aggregateKey.addKey(key);
         }

         keysArr[i] = aggregateKey;
         keyNodeMap.put(aggregateKey, node);
         sortParent.removeChild(node);
      }

      // Arrays.sort on objects is stable, so nodes whose keys compare equal keep their document
      // order.
      Arrays.sort(keysArr);
      
      // If the sort parent has no more child elements, reset its
      // text content.
      if (sortParent instanceof Element) {
         // When no element children are left, the remaining text such as indentation is cleared
         // before the sorted nodes are appended.
         if (((Element) sortParent).getElementsByTagName("*").getLength() == 0) {
            sortParent.setTextContent("");
         }
      }

      for (Object key: keysArr) {
         Node node = keyNodeMap.get(key);
         sortParent.appendChild(node);
      }
   }

   /**
    * @param nodeList the list of nodes
    * @return a Map whose keys are parent nodes and whose values are the
    * children
    */
   private static Map<Node, List<Node>> groupFamilies( NodeList nodeList ) {

      // Nodes keep their selection order within each parent.
      Map<Node, List<Node>> ret = new HashMap<>();
      for(int i=0; i<nodeList.getLength(); i++) {
         Node node = nodeList.item(i);
         Node parent = node.getParentNode();
         List<Node> siblings;
         if (ret.containsKey(parent)) {
            siblings = ret.get(parent);
         }
         else {
            siblings = new Vector<>();
            ret.put(parent, siblings);
         }
         siblings.add(node);
      }
      return ret;
   }
   
   /**
    * Checks whether the parsed content is a SOAP envelope with a body
    */
   private static class SOAPChecker extends DefaultHandler {
      
      private static final String NL_ENVELOPE = "Envelope"; //$NON-NLS-1$
      private static final String NL_BODY = "Body";         //$NON-NLS-1$

      private boolean foundEnvelope = false;
      private boolean soap = false;
      
      @Override
      public void startElement( String namespaceURI, String localName,
            String qName, Attributes atts ) {

         // The first element must be a SOAP Envelope, or the parse stops with false. Elements
         // before the Body, such as a Header, are passed over, and the parse stops at the Body.
         if (isSoapEnvelopeNamespace(namespaceURI) && NL_ENVELOPE.equals(localName)) {
            foundEnvelope = true;
            
         } else if (!foundEnvelope) {
            // SOAP Envelope must be the first element, stop parsing if
            // we haven't found it.
            throw new StopParsingException();
            
         } else if (isSoapEnvelopeNamespace(namespaceURI) && localName.equals(NL_BODY)) {
            soap = true;
            throw new StopParsingException();

         }
      }
      
      public boolean isSoap() {
         return soap;
      }

   }
   
   /**
    * Retrieves the local name and namespace of the root element
    */
   private static class NameRetriever extends DefaultHandler {
      private String name = null;
	  private String namespace = null;
      
      @Override
      public void startElement( String namespaceURI, String localName,
            String qName, Attributes atts ) {
         this.name = localName;
		 this.namespace = namespaceURI;
         // Stops at the first start tag, which is the root.
         throw new StopParsingException();
      }

      public String getLocalName() {
         return this.name;
      }
      
      public String getNamespace() {
         return this.namespace;
      }
   }
}
