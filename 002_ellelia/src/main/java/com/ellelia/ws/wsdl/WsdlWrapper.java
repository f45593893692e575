/*
 * Wraps a parsed WSDL definition and builds, at construction, a tree of wrappers for its imported
 * WSDL documents. It also compiles every XML Schema that its types section declares, imports or
 * includes into Xerces XSModels, keyed by target namespace. The constructor runs setProperties,
 * resolveWsdlImports, prepareSchemaLoader and findSchemas in that order, because each step needs
 * the loader, child wrappers, resolver or queued imports that the step before it set up. The
 * lookup methods for schemas, ports, message parts and schema elements search this definition
 * first and then recurse into the imported wrappers. While a schema location is being loaded, a
 * thread-local records its URI or namespace.
 */
package com.ellelia.ws.wsdl;

import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UndeclaredPrefixException;
import com.ellelia.ws.WSConstants;
import com.ellelia.xml.MultiEntityResolver;
import com.ellelia.xml.SchemaLocationProvider;
import com.ellelia.xml.SchemaLocationProviderUtil;
import com.ellelia.xml.SchemaWrapper;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.impl.xs.XMLSchemaLoader;
import org.apache.xerces.impl.xs.XSDDescription;
import org.apache.xerces.impl.xs.XSModelImpl;
import org.apache.xerces.util.XMLCatalogResolver;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.util.XMLResourceIdentifierImpl;
import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.grammars.Grammar;
import org.apache.xerces.xni.grammars.XSGrammar;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WsdlWrapper implements WsdlContainer, WsdlConstants {
  public static final String STR_BAD_WSDL_IMPORT = WSConstants.get("bad.wsdl.import");
  private static final String STR_ERROR_LOADING_SCHEMA = WSConstants.get("error.loading.schema");
  private static final String STR_THE_NAMESPACE = WSConstants.get("the.namespace");
  private static final String STR_MATCHES_NAMESPACE = WSConstants.get("matches.namespace");
  private static final String STR_FAILED_LOAD = WSConstants.get("fail.load.multiple");
  private static final String STR_CHANGE_NAMESPACE = WSConstants.get("change.namespace");
  public static final String STR_BASIC_PROFILE_4_2_2 = WSConstants.get("basic.profile.4.2.2");
  private static final String STR_ALTHOUGH_SOATEST_MULTIPLE_INLINE = WSConstants.get("although.soatest.multiple.inlined.schemas");
  private static final String STR_ALTHOUGH_SOATEST_MULTIPLE_IMPORTED = WSConstants.get("although.soatest.multiple.imported.schemas");

  /**
   * Xerces feature URI set on the loader config when honourAllSchemaLocations is on, and always
   * when several imports share one namespace.
   */
  private static final String NL_HONOUR_ALL = "http://apache.org/xml/features/honour-all-schemaLocations";
  protected static final String NL_SOAP_ENCODING_XSD = "http://schemas.xmlsoap.org/soap/encoding/";
  protected static final String NL_XML_SCHEMA_URL = "http://www.w3.org/2001/XMLSchema";
  
  private static final String NL_WSDL_URI = "http://schemas.xmlsoap.org/wsdl/";
  
  private static final String NL_ARRAY_TYPE = "arrayType";
  
  private static final String NL_SCHEMA = "schema";
  private static final String NL_TARGET_NAMESPACE = "targetNamespace";
  protected static final String NL_IMPORT = "import";
  public static final String NL_INCLUDE = "include";
  private static final String NL_ANNOTATION = "annotation";
  public static final String NL_SCHEMA_LOCATION = "schemaLocation";
  protected static final String NL_NAMESPACE = "namespace";
  private static final String NL_COMPLEX_TYPE = "complexType";
  protected static final String NL_SIMPLE_TYPE = "simpleType";
  
  
  private static final String NL_NAME = "name";
  private static final String NL_ATTRIBUTE = "attribute";
  
  private static final String NL_ANY_TYPE_ARRAY = "anyType[]";
  
  private static final String NL_GET_ELEMENT = "getElement";
  private static final String NL_IMPLEMENT_THIS = "Implement this: ";
  protected static final String NL_UNEXPECTED = "Unexpected.";
  private static final String NL_IOEXCEPTION = "IOException loading schema at ";
  private static final String NL_EXCEPTION = "Exception loading schema at ";
  private static final String NL_COULD_NOT_FIND = "Could not find schema with namespace ";
  private static final String NL_URI_2001_SCHEMA_XSD = "http://www.w3.org/2001/XMLSchema";
  /**
   * Wrapped definition; every relative location here is resolved against its document base URI.
   */
  protected Definition definition;
  
  /**
   * Compiled schemas by namespace; a later put for the same namespace replaces the earlier model.
   */
  protected Map<String, SchemaWrapper> schemas;
  /**
   * Merged inlined schema element per namespace, filled by resolveInlinedSchemas before any
   * compilation so the entity resolver can serve cross-references between inlined schemas.
   */
  protected Map<String, Element> inlinedSchemas;
  /**
   * Absolute URI each externally loaded namespace came from; getSchemaElement parses it on demand.
   */
  protected Map<String, String> schemaLocations;
  /**
   * Cache of schema documents parsed from schemaLocations, so each URI is parsed at most once per
   * wrapper.
   */
  protected Map<String, Element> schemaElements;
  protected Map<String, SchemaConstruct> schemaConstructs;
  /**
   * Elements served to include references, keyed either by the synthetic location built in
   * mergeSchemas or by a namespace stored in resolveInlinedSchemas.
   */
  protected Map<String, Element> includedSchemas;

  /**
   * Wrappers created for imported WSDLs; an import already being wrapped higher up the factory's
   * context stack gets no entry here.
   */
  protected Collection<WsdlWrapper> wsdls;

  protected XMLSchemaLoader loader;
  
  protected XMLGrammarPoolImpl grammarPool;

  /**
   * Resolver passed from outside; it comes first in the loader's resolver list and is the fallback
   * in attemptResolveSchemaImport.
   */
  protected XMLEntityResolver inheritedResolver;
  
  protected final WsdlErrorHandler wsdlErrorHandler;

  //collect non wsdl imports that are located with a schemaLocation
  //so they can be parsed as imported schemas
  protected Collection<Import> nonWsdlImports;

  /**
   * Per-thread holder set just before a schema location is loaded and reset to null afterwards, so
   * code on the same thread can read which location is in progress.
   */
  static ThreadLocal<String> schemaURIBank = new ThreadLocal<String>();
  
  /**
   * When set, the Xerces honour-all-schemaLocations feature is enabled on the
   * schema loader before schemas are loaded. Use with caution.
   */
  public static boolean honourAllSchemaLocations = false;
  
  public WsdlWrapper(Definition def) throws IOException {
    // A null handler makes the main constructor install a DefaultWsdlErrorHandler.
    this(def, null);
  }
  
  public WsdlWrapper(Definition def, WsdlErrorHandler handler) throws IOException {
    this(def, null, null, handler);
  }

  public WsdlWrapper(Definition def, XMLGrammarPoolImpl pool, XMLEntityResolver resolver, WsdlErrorHandler handler) throws IOException {
	  this(def, pool, resolver, handler, new WsdlWrapperFactoryImpl(false));
  }

  public WsdlWrapper(Definition def, XMLGrammarPoolImpl pool, XMLEntityResolver resolver, WsdlErrorHandler handler, WsdlWrapperFactory wsdlFactory) throws IOException {
    this.definition = def;
    this.inheritedResolver = resolver;
    // The handler is assigned before setProperties runs, so later steps always have one to report
    // to.
    this.wsdlErrorHandler = (handler == null) ? new DefaultWsdlErrorHandler(): handler;
	    
    // Must run first: it creates the grammar pool and the loader that every later step uses.
    setProperties(pool);
    
    schemas = new HashMap<String, SchemaWrapper>();
    inlinedSchemas = new HashMap<String, Element>();
    includedSchemas = new HashMap<String, Element>();
    schemaLocations = new HashMap<String, String>();
    schemaElements = new HashMap<String, Element>();
    
    // Collects non-WSDL imports into nonWsdlImports, which findSchemas loads through
    // handleBadSchemaImports, so it has to come before findSchemas.
    resolveWsdlImports(wsdlFactory);
    // Installs the entity resolver before any schema is loaded; the returned catalog resolver is
    // null when no location provider exists.
    XMLCatalogResolver catalogResolver = prepareSchemaLoader(wsdlFactory.fixSchemas());
    findSchemas(catalogResolver, wsdlFactory);
  }
  
  public Definition getDefinition() {
    return definition;
  }

  public String getURL() {
    return definition.getDocumentBaseURI();
  }
  
  //set up our grammar pool and schema loader
  private void setProperties(XMLGrammarPoolImpl pool) {
    
  	if (wsdlErrorHandler == null) {
  		AppLogger.firewall("Must not be null!");
  	}
    // A shared pool lets grammars loaded by one wrapper be reused by another; without one, each
    // wrapper gets a fresh pool.
    if (pool != null) {
    	this.grammarPool = pool;
    } else {
    	this.grammarPool = new XMLGrammarPoolImpl();
    }

    // The loader is tied to this wrapper and its pool; prepareSchemaLoader sets its entity
    // resolver later.
    loader = new DelayedXMLSchemaLoader(this, grammarPool);
  }
  
  XMLGrammarPoolImpl getGrammarPool() {
    return grammarPool;
  }

  private void resolveWsdlImports(WsdlWrapperFactory wsdlFactory) throws IOException {
    wsdls = new ArrayList<WsdlWrapper>();
    // WSDL4J groups imports by namespace, so the loops below visit every import of every
    // namespace.
    Map<String, List<Import>> imports = definition.getImports();
    
    // Pushing this wrapper lets nested wrapper creation find it on the context stack, which stops
    // cyclic imports from recursing forever; it is popped after the loop.
    wsdlFactory.pushContext(this);
    Collection<List<Import>> importLists =  imports.values();
    for (Iterator<List<Import>> instances = importLists.iterator(); instances.hasNext();) {
      List<Import> importList = instances.next();
      for (Iterator<Import> imp = importList.iterator(); imp.hasNext();) {
        Import import_ = imp.next();
        
        Definition def = import_.getDefinition();
        // An import with no definition, or one with neither QName nor target namespace, is not
        // treated as WSDL: an error is reported and the import is queued to be loaded as a schema.
        if (def == null || (def.getQName() == null && def.getTargetNamespace() == null)) {
          WsdlError wsdlError = new WsdlError(getURL(), STR_BAD_WSDL_IMPORT, -1, STR_BASIC_PROFILE_4_2_2);
          wsdlErrorHandler.error(wsdlError);
          
          if (nonWsdlImports == null) {
        	nonWsdlImports = new LinkedList<Import>();
          }
          nonWsdlImports.add(import_);
          
        } else {
          //avoid infinite recursion
          String absUri = Wsdl4jUtil.createAbsoluteURL(import_.getLocationURI(), definition.getDocumentBaseURI());
          // A non-null result means a wrapper for this absolute URI is already on the stack, so
          // nothing new is built and wsdls is not extended.
          WsdlWrapper wsdl = Wsdl4jUtil.getWsdlWrapper(absUri, wsdlFactory.getContextStack());

          if (wsdl == null) {
            // The child gets a null pool, so it builds its own grammar pool, but it shares this
            // wrapper's resolver and error handler.
            wsdl = wsdlFactory.createWsdlWrapper(import_.getDefinition(), null, inheritedResolver, wsdlErrorHandler);
            wsdls.add(wsdl);
          }
        }
      }
    }
    wsdlFactory.popContext();
  }

  public SchemaWrapper getSchema(String targetNamespace) {
    // Depth-first search: own schemas first, then each imported wrapper in order; the first
    // non-null match wins.
    SchemaWrapper ret = schemas.get(targetNamespace);
    if (ret == null) {
      Iterator<WsdlWrapper> it = wsdls.iterator();
      while (it.hasNext()) {
        WsdlWrapper wsdl = it.next();
        ret = wsdl.getSchema(targetNamespace);
        if (ret != null)
          break;
      }
    }
    return ret;
  }
  
  public Collection<SchemaWrapper> getSchemas(String targetNamespace) {
    Collection<SchemaWrapper> bin = new ArrayList<SchemaWrapper>();
    collectSchemas(bin, targetNamespace);
    return bin;
  }
  
  public void collectSchemas(Collection<SchemaWrapper> bin, String targetNamespace) {
    // Unlike getSchema, every match is kept: this wrapper's schema first, then those of each
    // imported wrapper recursively.
    SchemaWrapper wrapper = schemas.get(targetNamespace);
    if (wrapper != null) {
      bin.add(wrapper);
    }
    if (wsdls == null || wsdls.isEmpty()) {
      return;  
    }
    Iterator<WsdlWrapper> it = wsdls.iterator();
    while (it.hasNext()) {
      WsdlWrapper wsdl = it.next();
      wsdl.collectSchemas(bin, targetNamespace);
    }   
  }
  
  public Collection<SchemaWrapper> getSchemas() {
    // Returns a new list holding this wrapper's schemas followed by all schemas of the imported
    // wrappers, recursively.
    List<SchemaWrapper> ret = new ArrayList<SchemaWrapper>();
    ret.addAll(schemas.values());
    if (wsdls == null || wsdls.isEmpty()) {
      return ret;  
    }
    Iterator<WsdlWrapper> it = wsdls.iterator();
    while (it.hasNext()) {
      WsdlWrapper wsdl = it.next();
      ret.addAll(wsdl.getSchemas());
    }   
    return ret;
  }
  
  private Element getElementFromObject(Object obj) {
    Element element = null;
    Class<?> cls = obj.getClass();
    try {
      // A null parameter-type array counts as no parameters, so this finds a public no-argument
      // getElement; any reflective failure or a non-Element result leaves null, which findSchemas
      // reports.
      Method method = cls.getMethod(NL_GET_ELEMENT, null);
      Object result = method.invoke(obj, null);
      if		(result instanceof Element) 
        element = (Element) result;
    } catch (SecurityException e) {
    } catch (NoSuchMethodException e) {
    } catch (IllegalArgumentException e) {
    } catch (IllegalAccessException e) {
    } catch (InvocationTargetException e) {
    }

    return element;
  }
  
  private void handleImportedSchema(String tns, Element childElement, XMLCatalogResolver catalogResolver) throws IOException {
    // The feature stays set on the shared loader config once turned on; nothing here turns it off.
    if (honourAllSchemaLocations) {
      loader.getConfig().setParameter(NL_HONOUR_ALL, Boolean.TRUE);
    }
    
    String uri = childElement.getAttribute(NL_SCHEMA_LOCATION);

    // An import without schemaLocation loads nothing and registers nothing for its namespace.
    if (!StringUtil.hasContent(uri)) {
      return;
    }

    String childTns =tns;
    String absUri = Wsdl4jUtil.createAbsoluteURL(uri, definition.getDocumentBaseURI());
    schemaURIBank.set(absUri);

    XSModel schema = null;
    // A namespace attribute replaces the enclosing target namespace as the key, and it enables a
    // catalog or inherited-resolver lookup before falling back to loading the absolute URI
    // directly.
    String ns = childElement.getAttribute(NL_NAMESPACE);
    if (ns != null && ns.length() > 0) {
      childTns = ns;
      schema = attemptResolveSchemaImport(uri, absUri, ns, catalogResolver);
    }

    if (schema == null) {
      schema = loader.loadURI(absUri);
    }

    schemaURIBank.set(null);
    if (schema != null) {
      // Registers the location and model under the import's namespace; a later import of the same
      // namespace overwrites both.
      schemaLocations.put(childTns, absUri);
      schemas.put(childTns, new SchemaWrapper(schema, childTns));    
    }
  }
  
  private void handleIncludedSchema(String tns, Element childElement) throws IOException {
    String uri = childElement.getAttribute(NL_SCHEMA_LOCATION);
    
    // An include with a location is loaded as its own schema and registered under the enclosing
    // schema's target namespace, replacing any model already there.
    if (uri != null && uri.length() > 0) {
      addSchema(tns, uri);
    } else {
      WsdlError wsdlError = new WsdlError(getDefinition().getDocumentBaseURI(),
          WSConstants.get("schema.include.compound", new Object[] { tns }),
          -1, null);
      wsdlErrorHandler.error(wsdlError);
    }
    
  }
  
  /**
   * Loads a location directly through the loader and registers the result under ns; a null model
   * leaves both maps unchanged.
   */
  private void addSchema(String ns, String uri) {
    if (honourAllSchemaLocations) {
      loader.getConfig().setParameter(NL_HONOUR_ALL, Boolean.TRUE);
    }
    
    String absUri = Wsdl4jUtil.createAbsoluteURL(uri, definition.getDocumentBaseURI());
    schemaURIBank.set(absUri);
    XSModel schema = loader.loadURI(absUri);
    schemaURIBank.set(null);
    if (schema != null) {
      schemaLocations.put(ns, absUri);
      schemas.put(ns, new SchemaWrapper(schema, ns));
    }
  }
  
  private void handleNonInlinedSchema(Element element, boolean handleInclude, XMLCatalogResolver catalogResolver) throws IOException {
    // A DOM getAttribute on an absent attribute returns an empty string, so schemas with no
    // targetNamespace share the empty-string key.
    String tns = element.getAttribute(NL_TARGET_NAMESPACE);
    NodeList children = element.getChildNodes();
    // Imports are grouped by namespace in document order, because several imports of one namespace
    // must be compiled together rather than each replacing the last.
    Map<String, List<Element>> importedSchemas = new LinkedHashMap<String,List<Element>>();
    
    // Only direct children are examined, so an import nested deeper is not loaded here.
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child instanceof Element) {
        Element childElement = (Element) child;
      
        if (NL_IMPORT.equals(childElement.getLocalName())) {
          // An import without a namespace attribute is grouped under the enclosing target
          // namespace.
          String ns = tns;
          String str = childElement.getAttribute(NL_NAMESPACE);

          if (str != null && str.length() > 0) {
            ns = str;
          }

          List<Element> elements = importedSchemas.get(ns);
          if (elements == null)
            elements = new ArrayList<Element>();
          elements.add(childElement);
          importedSchemas.put(ns, elements);
        }
        else if (handleInclude && NL_INCLUDE.equals(childElement.getLocalName())) {
          handleIncludedSchema(tns, childElement);  
        }
      }
    }

    for (Map.Entry<String, List<Element>> entry : importedSchemas.entrySet()) {
      String str = entry.getKey();
      List<Element> elements = entry.getValue();
      // Example: two imports of urn:x with a.xsd and b.xsd form one group of size 2 and go to the
      // multiple handler, while a lone import of urn:y is loaded directly.
      if (elements.size() == 1) {
        Element childElement = elements.get(0);
        handleImportedSchema(str, childElement, catalogResolver);
      }
      else {
        handleMultipleImportedSchemas(str, elements);
      }
    }
  }
  
  private void handleMultipleImportedSchemas(String tns, List<Element> elements) {
    // Set unconditionally, so that Xerces reads every location given for the same namespace
    // instead of only the first; the setting persists on the shared loader.
    loader.getConfig().setParameter(NL_HONOUR_ALL, Boolean.TRUE);
    
    if (elements.size() > 1) {
      wsdlErrorHandler.warning(getWsdlError(WSConstants.get(
          "possible.interoperability.issue.compound", 
          new Object[] { WSConstants.get("multiple.imported.schema.compound", new Object[] { tns }) }),             
          -1, STR_ALTHOUGH_SOATEST_MULTIPLE_IMPORTED));
    }
    
    // Builds a synthetic schema for the namespace that includes each import location as it appears
    // in the attribute; the WSDL base URI used as system id in tryLoadXSModel resolves relative
    // ones.
    SchemaConstruct sc = new SchemaConstruct(tns);
    for (Iterator<Element> iterator = elements.iterator(); iterator.hasNext();) {
      Element element = iterator.next();
      String location = element.getAttribute(NL_SCHEMA_LOCATION);
      sc.addInclude(location);
    }
    
    String schema = sc.toString();
    
    try {
      // If parsing the synthetic schema fails, the exception detail goes to firewall and a
      // user-facing error is reported, and no schema is stored for the namespace.
      Element ret = XMLUtil.buildDocument(new StringReader(schema)).getDocumentElement();
      XSModel model = getXSModel(ret, tns);
      if (model != null) {
        schemas.put(tns, new SchemaWrapper(model, tns));
      }
      
    } catch (IOException ioe) {
      wsdlErrorHandler.firewall(getWsdlError(ioe.getMessage()));
      wsdlErrorHandler.error(getWsdlError(STR_FAILED_LOAD));
    }
    catch (ParserConfigurationException pce) {
      wsdlErrorHandler.firewall(getWsdlError(pce.getMessage()));
      wsdlErrorHandler.error(getWsdlError(STR_FAILED_LOAD));
    }
    catch (SAXException se) {
      wsdlErrorHandler.firewall(getWsdlError(se.getMessage()));
      wsdlErrorHandler.error(getWsdlError(STR_FAILED_LOAD));  
    }
  }
  
  private void findSchemas(XMLCatalogResolver catalogResolver, WsdlWrapperFactory wsdlFactory) throws IOException {
    //two phases: first collect the inlined schemas and load the schemas they import,
    //then resolve the inlined schemas against one another.
    
    HashMap<String, List<Element>> inlined = new HashMap<String, List<Element>>();
    // With no types section there are no inline schemas, but imports queued as non-WSDL still have
    // to be loaded.
    Types types = definition.getTypes();

    if (types == null) {
      handleBadSchemaImports(catalogResolver);
      return;
    }

    List<ExtensibilityElement> list = types.getExtensibilityElements();
    
    for (Iterator<ExtensibilityElement> iterator = list.iterator(); iterator.hasNext();) {
      ExtensibilityElement obj = iterator.next();
      // Only extensibility elements that expose a DOM element through getElement can be processed;
      // any other kind is reported as unimplemented.
      Element element = getElementFromObject(obj);
      if (element == null) {
        wsdlErrorHandler.firewall(getWsdlError(NL_IMPLEMENT_THIS + obj.getClass()));
      } else {
        if (element.getLocalName().equals(NL_SCHEMA)) {
          // A schema holding only import, include or annotation children only points elsewhere;
          // its references are loaded now, includes included.
          boolean isInlined = isInlined(element);
          
          if (!isInlined) {
            handleNonInlinedSchema(element, true, catalogResolver);            
          }

          if (isInlined) {
            String tns = element.getAttribute(NL_TARGET_NAMESPACE);
            // Inlined schemas are grouped by target namespace so that several fragments of one
            // namespace can be merged later.
            List<Element> v = inlined.get(tns);
            if (v == null) {
              v = new ArrayList<Element>();
            }
            v.add(element);
            inlined.put(tns,v);
            //also handle schema imports of inlined schemas now so we can resolve the
            //inlined schemas afterwards
            handleNonInlinedSchema(element, false, catalogResolver);
            checkForSelfImport(element, tns);
          }
        }
      }
    }
    // Queued non-WSDL imports are loaded after the types section and before the inlined schemas
    // are compiled.
    handleBadSchemaImports(catalogResolver);

    HashMap<String, Element> mergedInlined = mergeInlinedSchemas(inlined);
    resolveInlinedSchemas(mergedInlined, wsdlFactory);
  }

  private void handleBadSchemaImports(XMLCatalogResolver catalogResolver) {
    if (nonWsdlImports == null) {
      return;
    }
    // An import without a location URI is skipped.
    for (Iterator<Import> it = nonWsdlImports.iterator(); it.hasNext();) {
      Import imp = it.next();
      String uri = imp.getLocationURI();
      String ns = imp.getNamespaceURI();
      if (uri != null) {
        boolean resolvedSchemaImport = false;
        String absUri = Wsdl4jUtil.createAbsoluteURL(uri, definition.getDocumentBaseURI());
        if (ns != null && ns.length() > 0) {
          // Here the thread-local holds the namespace rather than the URI while the resolvers are
          // tried.
          schemaURIBank.set(ns);
          XSModel schema = attemptResolveSchemaImport(uri, absUri, ns, catalogResolver);
          schemaURIBank.set(null);
          if (schema != null) {
            resolvedSchemaImport = true;
            schemaLocations.put(ns, absUri);
            schemas.put(ns, new SchemaWrapper(schema, ns));  
          }
        }
        // Failing resolvers or a missing namespace fall back to loading the raw location; a null
        // namespace is stored as a null key, which HashMap allows.
        if (!resolvedSchemaImport) {
          addSchema(ns, uri); // hope for the best
        }
      }
    }
  }
  
  private boolean isInlined(Element element) {
    // Example: a schema whose only children are two imports and an annotation is not inlined; one
    // holding an element declaration is. A schema with no child elements is not inlined.
    boolean isInlined = false;
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child instanceof Element) {
        Element childElement = (Element) child;
        String localName = childElement.getLocalName();
        if (!localName.equals(NL_IMPORT)
            && !localName.equals(NL_INCLUDE)
            && !localName.equals(NL_ANNOTATION)) {
          isInlined = true;
          break;
        }
      }
    }
    return isInlined;
  }
  
  private HashMap<String, Element> mergeInlinedSchemas(HashMap<String, List<Element>> elementsByNamespace) {
    HashMap<String, Element> merged = new HashMap<String, Element>();
    // Produces exactly one element per namespace, either the original or a synthetic wrapper built
    // by mergeSchemas.
    for (Map.Entry<String, List<Element>> entry : elementsByNamespace.entrySet()) {
      String tns = entry.getKey();
      List<Element> elements = entry.getValue();
      Element element = mergeSchemas(tns, elements);
      merged.put(tns, element);        
    }
    return merged;
  }
  
  private Element mergeSchemas(String tns, List<Element> elements) {
    // A single fragment is returned unchanged.
    Element ret = elements.get(0);
    if (elements.size() > 1) { //potentially multiple definitions
      wsdlErrorHandler.warning(getWsdlError(WSConstants.get("possible.interoperability.issue.compound", 
          new Object[] { WSConstants.get("multiple.inlined.schema.compound", new Object[] { tns }) }), -1,
          STR_ALTHOUGH_SOATEST_MULTIPLE_INLINE));
      // Each fragment gets the synthetic location namespace plus index, for example urn:a0 and
      // urn:a1, and is registered in includedSchemas so that the resolver's include branch serves
      // it.
      SchemaConstruct sc = new SchemaConstruct(tns);
      for (int i = 0; i < elements.size(); i++) {
        String location = tns + Integer.toString(i);
        sc.addInclude(location);
        Element element = elements.get(i);
        includedSchemas.put(location, element);
      }
      String schema = sc.toString();
    
      try {
        // On a parse failure ret keeps the first fragment, so only that fragment is compiled for
        // the namespace.
        ret = XMLUtil.buildDocument(new StringReader(schema)).getDocumentElement();
        
      } catch (IOException ioe) {
        wsdlErrorHandler.firewall(getWsdlError(ioe.getMessage()));
        wsdlErrorHandler.error(getWsdlError(STR_FAILED_LOAD));
      }
      catch (ParserConfigurationException pce) {
        wsdlErrorHandler.firewall(getWsdlError(pce.getMessage()));
        wsdlErrorHandler.error(getWsdlError(STR_FAILED_LOAD));
      }
      catch (SAXException se) {
        wsdlErrorHandler.firewall(getWsdlError(se.getMessage()));
        wsdlErrorHandler.error(getWsdlError(STR_FAILED_LOAD));  
      }
    }
    return ret;
  }



  //sort the inlined schemas so that schemas imported by others come first
  //in a sorted-insert; mutually referring namespaces are placed later on
  protected void resolveInlinedSchemas(HashMap<String, Element> elementsByNamespace, WsdlWrapperFactory wsdlFactory) throws IOException {
    // Each namespace is recorded in inlinedSchemas before sorting and compiling, so that any
    // inlined schema referring to another one can be served by the resolver's namespace lookup.
    List<InlinedSchema> sorted = new ArrayList<InlinedSchema>();

    List<InlinedSchema> inlined = new ArrayList<InlinedSchema>();

    for (Iterator<Map.Entry<String, Element>> it = elementsByNamespace.entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, Element> entry = it.next();
      String tns = entry.getKey();
      Element element = entry.getValue();
      // The namespaces each inlined schema imports determine its place in the order below.
      List<String> imports = Wsdl4jUtil.getImports(this, element);

      inlined.add(new InlinedSchema(tns, imports));

      inlinedSchemas.put(tns, element);
    }

    // Insertion order comes from HashMap iteration; a schema's position depends on comparisons
    // with those already placed.
    for (Iterator<InlinedSchema> inlinedIterator = inlined.iterator(); inlinedIterator.hasNext();) {
      InlinedSchema schema = inlinedIterator.next();
      if (sorted.size() == 0) {
        sorted.add(schema);
      }
      else {
        int preAddSize = sorted.size();
        for (int i = 0; i < preAddSize; i++) {
          InlinedSchema existingSchema = sorted.get(i);
          int compare = schema.compare(existingSchema);
          
          // Example: A imports B, and B imports nothing. If A is placed first, compare(B, A) is
          // -1, so B is inserted at index 0, giving [B, A].
          if (compare == -1) {
            sorted.add(i, schema);
            break;
          }
          else if (compare == 0 || compare == 2) {
            // An unrelated or mutually importing schema moves past earlier entries and, on
            // reaching the last one, is inserted just before it, at index size minus one.
            if (i == sorted.size() - 1) {
              sorted.add(i, schema);
              break;
            }
          }
          else if (compare == 1) {
            // A schema that imports the last placed entry is appended after it. Example: with [B]
            // placed, compare(A, B) is 1 at the last index, so A is appended, giving [B, A].
            if (i == sorted.size() - 1) {
              sorted.add(schema);
            }
          }
        }
      }
    }

    Iterator<InlinedSchema> sortedSchemas = sorted.iterator();
    
    Collection<String> concernedNamespaces = null;
    
    if (sortedSchemas.hasNext()) {
      // Asked at most once, and only when at least one inlined schema exists.
      concernedNamespaces = getNamespacesToImport(wsdlFactory);
    }
    
    boolean concernedNamespacesNotNull = concernedNamespaces != null;
    
    while (sortedSchemas.hasNext()) {
      InlinedSchema schema = sortedSchemas.next();

      String tns = schema.tns;
      
      Element element = elementsByNamespace.get(tns);
      
      boolean includeInsteadOfImport = false;
      
      // use the include statement instead when the namespace is the target namespace
      // of the service description and is among the namespaces to import
      if (concernedNamespacesNotNull && StringUtil.equals(tns, getTargetNamespace()) && concernedNamespaces.contains(tns)) {
        includeInsteadOfImport = true;
      }
      
      if (includeInsteadOfImport) {
        includedSchemas.put(tns, element);
      }
      
      else {
        // Passes the full map of inlined elements and the factory's fix flag to the serializer; a
        // null model leaves the namespace unregistered.
        XSModel model = getXSModel(element, tns, wsdlFactory.fixSchemas(), elementsByNamespace);
        
        if	(model != null) {
          schemas.put(tns, new SchemaWrapper(model, tns));
        }
      }
    }  
  }
  
  /**
   * get Collection of namespaces from the WSDL definition which should be loaded
   * using the include statement instead of the import statement.
   * @param wsdlFactory
   * @return collection of namespace URIs to be imported
   */
  protected Collection<String> getNamespacesToImport(WsdlWrapperFactory wsdlFactory) {
    // Returns an empty set, so in this class every inlined schema is compiled; a subclass can
    // override this to divert namespaces into includedSchemas.
    return Collections.emptySet();
  }
  
  private XSModel getXSModel(Element schemaElement, String tns) {
    // Compiles without fixing and without the map of inlined elements.
    return getXSModel(schemaElement, tns, false, null);
  }

  private XSModel getXSModel(Element schemaElement, String tns,
		     boolean tryFixingSchema, Map<String, Element> hashMap) {
    String schema = Wsdl4jUtil.serializeToString(this, schemaElement, tns, tryFixingSchema, hashMap);
    return this.loadXSModel(schema, tns, true);
  }

  protected XSModel loadXSModel(String schema, String tns, boolean reportError) {
    // A null grammar from a failed load yields a null model.
    SchemaGrammar grammar = tryLoadXSModel(schema, tns, reportError);
    return grammarToXSModel(grammar, tns, reportError);
  }
  
  private SchemaGrammar tryLoadXSModel(String schema, String tns, boolean reportIOError) {
    SchemaGrammar grammar = null;
    
    //the namespace is used as public id and the document base URI as system id
    String url = definition.getDocumentBaseURI();
    XMLInputSource is = new XMLInputSource(tns, url, url, new StringReader(schema), null);

    if (honourAllSchemaLocations) {
      loader.getConfig().setParameter(NL_HONOUR_ALL, Boolean.TRUE);
    }

    try {
      grammar= (SchemaGrammar)loader.loadGrammar(is);
    } catch (IOException e) {
      // reportIOError picks between a user-visible error and an internal firewall message; only
      // IOException is caught here.
      if (reportIOError) {
        wsdlErrorHandler.error(getWsdlError(STR_ERROR_LOADING_SCHEMA + " " + tns + ": " + e.getMessage()));
      } else {
        wsdlErrorHandler.firewall(getWsdlError(NL_IOEXCEPTION + tns + ". " + e.getMessage()));
      }
    }
    return grammar;
  }
  
  private XSModel grammarToXSModel(SchemaGrammar grammar, String tns, boolean reportError) {
    XSModel model = null;
    try {
      // Any exception raised while converting the grammar is reported the same way and leaves the
      // model null.
      if (grammar != null) {
        model = grammar.toXSModel();
      }
    } catch (Exception e) {
      if (reportError) {
        wsdlErrorHandler.error(getWsdlError(STR_ERROR_LOADING_SCHEMA + " " + tns + ": " + e.getMessage()));
      } else {
        wsdlErrorHandler.firewall(getWsdlError(NL_EXCEPTION + tns + ". " + e.getMessage()));
      }
    }
    return model;    
  }
  
  private XMLCatalogResolver prepareSchemaLoader(boolean fixSchemas) {
    // Resolvers are listed as inherited, then this wrapper's own, then the catalog; the
    // MultiEntityResolver receives them in that order.
    List<XMLEntityResolver> resolvers = new ArrayList<XMLEntityResolver>();
 
    if (inheritedResolver != null) {
      resolvers.add(inheritedResolver);
    }
    
    // resolves includes from the included schemas and everything else from the inlined schemas
    XMLEntityResolver myResolver = new XMLEntityResolver() {
      
      public XMLInputSource resolveEntity(XMLResourceIdentifier resourceIdentifier) {
        XMLInputSource source = null;
        if	(resourceIdentifier instanceof XSDDescription) {
          XSDDescription desc = (XSDDescription) resourceIdentifier;
          // Include references are answered from includedSchemas by literal system id; every other
          // reference is answered from inlinedSchemas by namespace.
          if(desc.getContextType() == XSDDescription.CONTEXT_INCLUDE) {
            source = getIncludedInputSource(resourceIdentifier);
          }
          else {
            source = getXMLInputSource(resourceIdentifier.getNamespace(), fixSchemas);
          }
        } else {
          source = getXMLInputSource(resourceIdentifier.getNamespace(), fixSchemas);
        }
        return source;
      }
    };
    resolvers.add(myResolver);
    
    SchemaLocationProvider provider = SchemaLocationProviderUtil.getProvider();
    XMLCatalogResolver catalogResolver = null;
    // Catalogs are set up only when a location provider exists; public identifiers are preferred,
    // and attemptResolveSchemaImport also uses this resolver.
    if (provider != null) {
      List<?> catalogLocations = provider.getCatalogLocations();
      int size = catalogLocations.size();
      String[] catalogs = new String[size];
      for (int i = 0; i < size; i++) {
        catalogs[i] = catalogLocations.get(i).toString();
      }
      
      catalogResolver = new XMLCatalogResolver();
      catalogResolver.setPreferPublic(true);
      catalogResolver.setCatalogList(catalogs);
      
      resolvers.add(catalogResolver);
    }

    MultiEntityResolver multiResolver = new MultiEntityResolver(resolvers);
    loader.setEntityResolver(multiResolver);
    return catalogResolver;
  }
  
  private XMLInputSource getXMLInputSource(String tns, boolean fixSchemas) {
    XMLInputSource ret = null;
    // A namespace that is not inlined returns null, which leaves the reference to the other
    // resolvers.
    Element el = inlinedSchemas.get(tns);
    if (el != null) {
      // The namespace string serves as public id, literal system id and base system id, so
      // relative references inside the served schema resolve against the namespace.
      String schema = Wsdl4jUtil.serializeToString(this, el, tns, fixSchemas, inlinedSchemas);
      //set the systemId to be the namespace
      ret = new XMLInputSource(tns, tns, tns, new StringReader(schema), null);
    }
    return ret;
  }

  private XMLInputSource getIncludedInputSource(XMLResourceIdentifier id) {

    String location = id.getLiteralSystemId();
    
    XMLInputSource ret = null;
    // Keys match the synthetic locations from mergeSchemas, such as urn:a0, or namespaces stored
    // by resolveInlinedSchemas.
    Element el = includedSchemas.get(location);

    if (el != null) {
      String schema = Wsdl4jUtil.serializeToString(el);
      ret = new XMLInputSource(location, location, location, new StringReader(schema), null);
    }
    
    return ret;
  }
  
  private XSModel attemptResolveSchemaImport(String uri, String absUri, String ns, XMLCatalogResolver catalogResolver)
  {
    Object result = null;
    XMLInputSource source= null;

    // The identifier carries the raw location, the absolute URI as both base and expanded system
    // id, and the namespace, so catalogs can match on either the namespace or the location.
    XMLResourceIdentifierImpl identifier = new XMLResourceIdentifierImpl(null, uri, absUri, absUri, ns);

    try {
      // The catalog is asked first and the inherited resolver only if the catalog yields nothing;
      // an IOException is logged and leaves the source null.
      if	(catalogResolver != null)
        source = catalogResolver.resolveEntity(identifier);
      if (source == null && this.inheritedResolver != null)
        source = this.inheritedResolver.resolveEntity(identifier);
    } catch (IOException e) {
      wsdlErrorHandler.logException(e);
    }

    if (source != null)
    {
      try {
        Grammar grammar = loader.loadGrammar(source);
        // A SchemaGrammar is wrapped directly into a model; other XSGrammar kinds convert
        // themselves. A null result sends callers back to loading the URI.
        if (grammar instanceof SchemaGrammar) {
          SchemaGrammar sg = (SchemaGrammar)grammar;
          result = new XSModelImpl(new SchemaGrammar[]{ sg });
        } else if (grammar instanceof XSGrammar) {
          result =  ((XSGrammar)grammar).toXSModel();
        }
      }
      catch (IOException ioe) {
        wsdlErrorHandler.logException(ioe);
      }
    }
    return (XSModel)result;
  }

  
  protected boolean isPortIgnored(Port port, QName portTypeName) {
    boolean isIgnored = false;

    // Without a port type filter no port is ignored; with a filter a null port is ignored, and
    // otherwise the binding decides.
    if (portTypeName != null) {
      isIgnored = true;
      if(port != null) {
        isIgnored = isBindingIgnored(port.getBinding(), portTypeName);
      }
    }
    return isIgnored;
  }

  protected boolean isBindingIgnored(Binding binding, QName portTypeName) {
    if (portTypeName != null) {
      // A binding is ignored when its port type QName differs from the requested one.
      if (!portTypeName.equals(binding.getPortType().getQName()))
        return true;
    }
    return false;
  }
  
  public List<Port> getPorts() {
    return getPorts(null);
  }
  
  public List<Port> getPorts(QName portTypeName) {
    // Ports of this definition come first, then those of each imported wrapper, recursively; a
    // null port type name returns every port.
    List<Port> result = getDirectPorts(portTypeName);
    Iterator<WsdlWrapper> otherWsdls = wsdls.iterator();
    while (otherWsdls.hasNext()) {
      WsdlWrapper wsdl = otherWsdls.next();
      result.addAll(wsdl.getPorts(portTypeName));
    }
    return result;
  }

  public List<Port> getDirectPorts(QName portTypeName) {
    List<Port> result = new ArrayList<Port>();
    // Iterates every port of every service in this definition only.
    Collection<Service> services = definition.getServices().values();
    for (Service service : services) {
      Collection<Port> ports = service.getPorts().values();
      for (Port port : ports) {
        if (!isPortIgnored(port, portTypeName)) {
          result.add(port);
        }
      }
    }
    return result;
  }
  
  public List<Port> getSoapPorts() {
    List<Port> ret = new ArrayList<Port>();
    List<Port> ports = getPorts(null);
    if (ports != null) {
      Iterator<Port> it = ports.iterator();
      while (it.hasNext()) {
        Port port = it.next();
        ServiceAddress address = getServiceAddress(port);
        // Only ports whose address is recognised and valid count as SOAP ports.
        if (address != null && address.hasValidAddress()) {
          ret.add(port);
        }
      }
    }
    return ret;
  }
  
  public ServiceAddress getServiceAddress(Port port) {
    
    ServiceAddress ret = null;
    if (port != null) {
      List<ExtensibilityElement> extensibilityElements = port.getExtensibilityElements();
      
      for (Iterator<ExtensibilityElement> iterator = extensibilityElements.iterator(); iterator.hasNext();) {
        ExtensibilityElement obj = iterator.next();
        ServiceAddress address = ServiceAddress.createServiceAddress(obj);
        // The first recognised address is kept unless a later one reports isWsaAware, which
        // replaces it and ends the scan.
        if (address != null && (ret == null || address.isWsaAware())) {
          address.setPortName(port.getName());
          ret = address;
          if (address.isWsaAware()) {
            break;
          }
        }
      }
    } else {
      // A null port yields a SOAP address with an empty location rather than null.
      ret = new SOAPServiceAddress("");
    }

    return ret;
  }
  
  public Part resolvePart(QName qname, String part) {
    Part ret = null;
    Message message = definition.getMessage(qname);
    // Once the message exists here its part lookup is final, even when the part is missing; only
    // an unknown message name searches the imported wrappers.
    if (message != null) {
      return message.getPart(part);
    }
    
    Iterator<WsdlWrapper> it = wsdls.iterator();
    while (it.hasNext()) {
      WsdlWrapper ww = it.next();
      ret = ww.resolvePart(qname, part);
      if (ret != null) {
        break;
      }
    }
    
    return ret;
  }
  
  public String getXMLSchema() {
    return NL_XML_SCHEMA_URL;
  }

  /**
   *
   * @return The first <wsdl:definitions><wsdl:documentation>.</..> that we find
   */
  public String getDocumentation() {
    String ret = null;
    Element documentation = definition.getDocumentationElement();
    // With no definitions-level documentation, the first service whose documentation starts with
    // character data supplies the text; service order follows the services map.
    if (documentation == null) {
      Collection<Service> services = definition.getServices().values();
      for (Service service : services) {
        documentation = service.getDocumentationElement();
        if (documentation != null) {
          Node n = documentation.getFirstChild();
          if (n instanceof CharacterData) {
            ret = ((CharacterData) n).getData();
            break;
          }
        }
      }
    } else {
      // When definitions-level documentation exists but does not start with character data, the
      // result is null and services are not consulted.
      Node n = documentation.getFirstChild();
      if (n instanceof CharacterData) {
        ret = ((CharacterData) n).getData();
      }
    }
    
    return ret;
  }

  public Iterable<String> getPortLocations() {
    List<String> ret = new ArrayList<String>();
    Iterator<Port> ports = getPorts(null).iterator();
    while (ports.hasNext()) {
      Port port = ports.next();
      ServiceAddress address = getServiceAddress(port);
      // Ports without a recognised address are skipped; the address string itself is added as
      // returned, even if null.
      if (address != null) {
        String location = address.getAddress();
        ret.add(location);
      }
    }
    return ret;
  }
  
  public String getTargetNamespace() {
    return definition.getTargetNamespace();
  }

  protected Element getIncludeElementForNamespace(String ns) {
    Element ret = null;

    // Own entries are searched by key; the imported wrappers are searched only when no entry
    // matches.
    if (includedSchemas != null) {
      for (Iterator<Map.Entry<String, Element>> it = includedSchemas.entrySet().iterator(); it.hasNext();) {
        Map.Entry<String, Element> entry = it.next();
        String key = entry.getKey();
        if (StringUtil.equals(ns, key)) {
          ret = entry.getValue();
          break;
        }
      }
    }

    if (ret == null && wsdls != null) {
      Iterator<WsdlWrapper> it = wsdls.iterator();
      while (it.hasNext()) {
        WsdlWrapper ww = it.next();
        ret = ww.getIncludeElementForNamespace(ns);
        if (ret != null) {
          break;
        }
      }
    }
    return ret;
  }

  public Element getInlinedSchemaElement(String namespace) {
    return inlinedSchemas.get(namespace);
  }

  /*
   * Try and get the schema element for the namespace from
   *  this WSDL's inlined schemas, from its schema locations,
   *  or from the imported WSDLs.
   */
  private Element getSchemaElement(String ns) {
    Element schemaEl = getInlinedSchemaElement(ns);
    if	(schemaEl == null) {
      String uri = schemaLocations.get(ns);
      if	(uri != null) {
        // A parsed document is cached per namespace; parse failures are logged and fall through to
        // the imported wrappers.
        schemaEl = schemaElements.get(ns);
        if	(schemaEl == null) {
          try {
            schemaEl = XMLUtil.buildDocument(uri).getDocumentElement();
            schemaElements.put(ns, schemaEl);
          } catch (IOException ioe) {
            wsdlErrorHandler.logException(ioe);
          } catch (ParserConfigurationException pce) {
            wsdlErrorHandler.logException(pce);
          } catch (SAXException	se) {
            wsdlErrorHandler.logException(se);
          }
        } 
      }
    }
    
    // Third try
    if	(schemaEl == null) {
      Iterator<WsdlWrapper> it = wsdls.iterator();
      while (it.hasNext()) {
        WsdlWrapper wsdl = it.next();
        schemaEl	= wsdl.getSchemaElement(ns);
        if	(schemaEl != null)
          break;
      }
    }
    return schemaEl;
  }

  public QName resolveSoapencArrayType(String name, String ns) {

    // Only direct children of the schema are examined, so the named complexType must be top level.
    Element schemaEl = getSchemaElement(ns);
    if (schemaEl != null) {
      NodeList elems = schemaEl.getChildNodes();
      for (int i = 0; i < elems.getLength(); i++) {
        Node node = elems.item(i);
        if (node instanceof Element) {
          Element el = (Element)node;
          
          if (StringUtil.equals(el.getLocalName(), NL_COMPLEX_TYPE) &&
              StringUtil.equals(el.getAttribute(NL_NAME), name)) {
            NodeList nList = el.getElementsByTagNameNS(NL_XML_SCHEMA_URL, NL_ATTRIBUTE);
            // A matching complexType with no XML Schema attribute descendant resolves to anyType[]
            // in the XML Schema namespace.
            if (nList.getLength() == 0) {
              return new QName(NL_XML_SCHEMA_URL, NL_ANY_TYPE_ARRAY);
            }
            for (int j = 0; j < nList.getLength(); j++) {
              Node att = nList.item(j);
              if (att instanceof Element) {

                // The first attribute element found decides the result through its WSDL-namespace
                // arrayType value, resolved against that attribute's in-scope prefixes.
                String str = ((Element)att).getAttributeNS(NL_WSDL_URI, NL_ARRAY_TYPE);
                return resolveQName(str, (Element)att);

              }
            }
          }
        }
      }
    } else {
      // With no schema source for the namespace, the miss is reported internally and null is
      // returned; a schema without the named type also returns null.
      wsdlErrorHandler.firewall(getWsdlError(NL_COULD_NOT_FIND + ns));
    }
    
    return null;
  }
  
  private QName resolveQName(String str, Element el) {
    QName ret = null;
    if (str != null) {
      String ns = "";
      try {
        // An undeclared prefix is logged and leaves the namespace empty, so a QName is still
        // returned.
        ns = XMLUtil.getNamespaceURI(XMLUtil.getPrefix(str), el);
      } catch (UndeclaredPrefixException e) {
        wsdlErrorHandler.logException(e);
      }
      String name = XMLUtil.stripNamespace(str);
      ret = new QName(ns, name);
    }
    return ret;
  }

  /*
   * Get all the complex types derived from the type name, ns
   * in this and the imported WSDLs
   */
  public List<XSComplexTypeDefinition> getConcreteTypes(String name, String ns) {
    // Results from the imported wrappers come first, then derived types from each of this
    // wrapper's schemas.
    List<XSComplexTypeDefinition> ret = new ArrayList<XSComplexTypeDefinition>();
    
    for (WsdlWrapper wrap : wsdls) {
      ret.addAll(wrap.getConcreteTypes(name, ns));
    }
    
    for (SchemaWrapper wrap : schemas.values()) {
      List<XSComplexTypeDefinition> derived = wrap.getDerivedTypes(name, ns, true);
      ret.addAll(derived);    
    }
    return ret;
  }
  
  public List<XSElementDeclaration> getSubstitutionGroup(String name, String ns) {
    // Members come from the imported wrappers first, then from this wrapper's own schemas.
    List<XSElementDeclaration> ret = new ArrayList<XSElementDeclaration>();
    
    for (WsdlWrapper wrap : wsdls) {
      ret.addAll(wrap.getSubstitutionGroup(name, ns));
    }
    
    for (SchemaWrapper wrap : schemas.values()) {
      List<XSElementDeclaration> derived = wrap.getSubstitutionGroup(name, ns);
      ret.addAll(derived);    
    }
    return ret;
  }
  
  
  /**
   * Pairs an inlined schema's namespace with the namespaces it imports, used only to order
   * compilation.
   */
  private class InlinedSchema {
    private String tns;
    private List<String> imports;
    
    InlinedSchema(String tns, List<String> imports) {
      this.tns = tns;
      this.imports = imports;
    }
    
    /**
     * Returns -1 when this schema has no imports but the other does, or when only the other
     * imports this one; 1 for the reverse; 2 when each imports the other; 0 when both have none or
     * neither imports the other. Example: A importing [B] against B importing [] gives 1; A
     * importing [B] against B importing [A] gives 2.
     */
    int compare(InlinedSchema schema) {
      List<String> otherImports = schema.imports;
      if (imports.size() == 0) {
        return otherImports.size() == 0 ? 0 : -1;
      }
      if (otherImports.size() == 0) {
        return 1;
      }
      
      String otherTns = schema.tns;
      if (imports.contains(otherTns)) {
        if (otherImports.contains(tns)) {
          return 2;
        } else {
          return 1;
        }
      } else if (otherImports.contains(tns)) {
        return -1;
      } else {
        return 0;
      }
    }
    
    public String toString() {
      return tns;
    }
  }
  
  private void checkForSelfImport(Element element, String tns) {
    // Searches all descendant XML Schema import elements, not only direct children, and reports an
    // error for each one naming the schema's own target namespace.
    NodeList elems = element.getElementsByTagNameNS(NL_XML_SCHEMA_URL, NL_IMPORT);
    for (int i = 0; i < elems.getLength(); i++) {
      Node node = elems.item(i);
      if (node instanceof Element) {
        Element el = (Element)node;
        String ns = el.getAttribute(NL_NAMESPACE);
        if (tns != null && tns.equals(ns)) {
          wsdlErrorHandler.error(getWsdlError(STR_THE_NAMESPACE + " " + ns + " " +
              STR_MATCHES_NAMESPACE + " " + tns + ".", -1, STR_CHANGE_NAMESPACE));
        }
      }
    }
  }
  
  protected WsdlError getWsdlError(String message) {
    // Each error is tied to this definition's document base URI, so reports from imported wrappers
    // name their own documents.
    return new WsdlError(definition.getDocumentBaseURI(), message);
  }

  protected WsdlError getWsdlError(String message, int lineNumber) {
    return new WsdlError(definition.getDocumentBaseURI(), message, lineNumber);
  }
  
  protected WsdlError getWsdlError(String message, int lineNumber, String detail) {
    return new WsdlError(definition.getDocumentBaseURI(), message, lineNumber, detail);
  }
  
  public List<WsdlWrapper> getWsdls() {
    // Flattens the whole import tree: direct imports first, then each child's descendants in
    // order.
    List<WsdlWrapper> ret = new ArrayList<WsdlWrapper>();
    if (wsdls == null || wsdls.isEmpty()) {
      return ret;
    }
    
    ret.addAll(this.wsdls);
    
    for (Iterator<WsdlWrapper> it = wsdls.iterator(); it.hasNext();) {
      WsdlWrapper wrapper = it.next();
      ret.addAll(wrapper.getWsdls());
    } 
      
    return ret;
  }
  
  public WsdlErrorHandler getErrorHandler() {
    return wsdlErrorHandler;
  }
  
  public XMLEntityResolver getInheritedResolver() {
    return inheritedResolver;
  }
}
