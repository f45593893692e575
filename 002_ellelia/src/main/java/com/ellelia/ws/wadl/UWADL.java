package com.ellelia.ws.wadl;

import com.ellelia.util.AppLogger;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VariableResolverUtil;
import com.ellelia.ws.wsdl.Wsdl4jUtil;
import com.ellelia.xml.SchemaWrapper;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.impl.xs.XMLSchemaLoader;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xs.XSModel;
import org.w3c.dom.Element;

/**
 * Provides utility methods to handle WADL.
 *
 */
public class UWADL {

  private static final String 
      NL_HTTP = "http" 
    , NL_LOCALHOST = "localhost"
    , NL_INLINE = "inline"
    , NL_TARGETNAMESPACE = "targetNamespace"
  ;

  public static String getPath(String endpoint) {
    return parseUrl(endpoint).getPath();
  }

  public static UrlParts parseUrl(String endpoint) {
    if (VariableResolverUtil.containsVariable(endpoint)) {
      return parseHttpUrlRegex(endpoint);
    }
    
    String root = "", path = "", query = "";
    try {
      URL url = new URL(endpoint);
      // URL reports -1 when no port was given, so no port is appended then.
      root = buildRootURL(
            url.getProtocol(),  
            url.getHost(), 
            url.getPort()>0 ? Integer.toString(url.getPort()) : null
      );
      path = StringUtil.getNotNullString(url.getPath());
      query = StringUtil.getNotNullString(url.getQuery());
    } catch (Exception ex) {
      return parseHttpUrlRegex(endpoint);
    }
    return new UrlParts(root, path, query);
  }

  /**
   * Splits a uri that may contain variables into root, path and query.
   * @param endpoint - the uri
   */
  private static UrlParts parseHttpUrlRegex(String endpoint) {
    // Assumes an http uri 
    UrlParts url = new UrlParts();
    try {
      String remainder;
      int index = endpoint.indexOf("://");
      // The search starts after "://" so the scheme's own colon and slashes are not taken as the
      // port separator or the start of the path.
      int c = endpoint.indexOf(":", index!=-1 ? (index + 3) : 0 );        // note first colon
      int s = endpoint.indexOf("/", index!=-1 ? (index + 3) : 0);        // note first slash
      // A missing colon or slash counts as the end of the string, so the comparisons below still
      // order them correctly.
      c = c != -1 ? c : endpoint.length();
      s = s != -1 ? s : endpoint.length();
      
      if ( c < s ) {
        // Found the port
        c = c+1;
        url.setRoot(endpoint.substring(0, c));
        remainder = endpoint.substring(c);
        if (remainder.charAt(0) == '$' ) {
          // Looks like variable(s) in port (or directly in path etc...)  
          index = remainder.indexOf('}');
          // The root runs through the first closing brace; without one, the whole remainder joins
          // the root.
          if (index != -1) {
            index = index + 1;
            url.setRoot(url.getRoot() + remainder.substring(0, index));
            findPathAndQuery(remainder.substring(index), url);
          } else {
            url.setRoot(url.getRoot() + remainder);
          }
        } 
        else {
          // is literal
          boolean again = true;
          // A literal port runs up to the first '$', '?' or '/'; all three cases fall through to
          // the same split.
          for (int i=0; again && i<remainder.length(); i++) {
            switch (remainder.charAt(i)){
            case '$':
              // Can only assume an invalid port or registered a string literal variable
            case '?':
              // Bad port because no digit
            case '/':
              // Treat literal port as just literal
              url.setRoot(url.getRoot() + remainder.substring(0, i));
              findPathAndQuery(remainder.substring(i), url);
              again = false;
            } 
          }
          // If no separator follows the port, the whole endpoint is the root.
          if (again) {
            url.setRoot(endpoint);
          }
        }
      }
      else if ( s < c ) {
        // No colon before the first slash, just get all the path and query parameters
        url.setRoot(endpoint.substring(0, s));
        // With no port, the root ends just before the first slash.
        findPathAndQuery(endpoint.substring(s), url);
      }
      else {
        // c == s therefore there is no colon and no slash
        boolean again = true;
        // Starts one character past the start of the host (or at index 1 without a scheme), so a
        // split always leaves at least one host character in the root.
        for (int i=(index == -1 ? 1 : index+4) ; again && i < endpoint.length(); i++) {
          switch (endpoint.charAt(i)) {
          case '$':
            // The root is still empty here, so it becomes the text before the variable.
            url.setRoot(url.getRoot() + endpoint.substring(0, i));
            findPathAndQuery(endpoint.substring(i), url);
            again = false;
            break;
          case '?':
            url.setRoot(endpoint.substring(0, i));
            // In this branch the query is split off and the path stays empty.
            url.setQuery(endpoint.substring(i+1));
            again = false;
            break;
          }
        }
        if (again) {
          url.setRoot(endpoint);
        }
      }
    } catch (Exception ex) {
      // ignore, we won't throw any exception here
      AppLogger.logException(ex);
    }
    // Exceptions are logged inside, so this method never throws; it returns whatever parts were
    // set before a failure.
    return url;
  }
  
  /**
   * Appends the text before the first '?' to the path and takes the text after it as the query.
   * Without a '?', the remainder replaces the path. Example: "/a?x=1" gives path "/a" and query
   * "x=1".
   */
  private static void findPathAndQuery(String remainder, UrlParts url) {
    for (int i=0; i<remainder.length();i++) {
      if (remainder.charAt(i) ==  '?' ) {
        url.setPath(url.getPath() + remainder.substring(0, i));
        url.setQuery(remainder.substring(i+1));
        return;
      }
    }
    url.setPath(remainder);
  }
  
  public static String buildRootURL(String protocol, String host, String port) {
    StringBuilder buff = new StringBuilder();
    buff.append(StringUtil.hasContent(protocol)? protocol.trim(): NL_HTTP);
    buff.append("://");
    buff.append(StringUtil.hasContent(host) ? host.trim() : NL_LOCALHOST);
    if (StringUtil.hasContent(port)) {
      if (!VariableResolverUtil.containsVariable(port)) {
        try {
          int iPort = Integer.parseInt(port);
          if(iPort > 0){
            buff.append(":").append(iPort);
          }
        } catch (Exception ex) {
          // ignore, we won't throw any exception here
          AppLogger.logException(ex);
        }
      } else {
        buff.append(":").append(port);
      }
    }
    return buff.toString();
  }
  
  /**
   * Mutable holder whose parts default to empty strings.
   */
  public static final class UrlParts {
    private String root, path, query;
    public UrlParts() {
      this("", "", "");
    }
    public UrlParts(String root, String path, String query) {
      this.root = root; this.path = path; this.query = query;
    }
    public String getPath() {
      return path;
    }
    public void setPath(String path) {
      this.path = path;
    }
    public String getRoot() {
      return root;
    }
    public void setRoot(String root) {
      this.root = root;
    }
    public String getQuery() {
      return query;
    }
    public void setQuery(String query) {
      this.query = query;
    }
  }
  
  /**
   * Load all of the schemas referenced by the given application.
   * 
   * @param application The WADL application whose schemas should be loaded.
   * @param inputProvider Input provider for the application's resources.
   * 
   * @return A map of {@link SchemaWrapper} instances corresponding to all of
   * the schemas attached to the application. The key in the map is the schema's
   * URI for included schemas or a generated name for inlined schemas, and the
   * corresponding {@link SchemaWrapper} instance is the value.
   */
  public static Map<String, SchemaWrapper> loadSchemas(WADLApplication application, IWADLInputProvider inputProvider) {
    // The map stays empty when the application has no grammars element.
    Map<String, SchemaWrapper> schemas = new HashMap<String, SchemaWrapper>();
    
    if(application.getGrammars() != null){
      // One loader is shared by the included and the inline schemas.
      XMLSchemaLoader loader = new XMLSchemaLoader();
      
      for(WADLInclude include : application.getGrammars().getIncludes()){
        if(StringUtil.hasContent(include.getHref())){
          // The href is resolved against the document base so relative links work; the absolute
          // URL becomes the map key.
          String path = Wsdl4jUtil.createAbsoluteURL(include.getHref(), application.getDocumentBaseUri());
          XSModel schema = loader.loadURI(path);
          // An include that does not load is skipped.
          if(schema != null){
            SchemaWrapper sw = new SchemaWrapper(schema);
            schemas.put(path, sw);
          }
        }
      }
      
      // The counter advances only for inline schemas that load, so the keys run "inline0",
      // "inline1" and so on without gaps.
      int i = 0;
      String url = application.getDocumentBaseUri();
      for(Element element : application.getGrammars().getInlinedSchemas()){
        String schemaStr = XMLUtil.serialize(element);
        String tns = element.getAttribute(NL_TARGETNAMESPACE);
        // The document base URI is both the system ID and the base ID, so relative imports inside
        // the inline schema resolve against the WADL document. The target namespace is the public
        // ID.
        XMLInputSource is = new XMLInputSource(tns, url, url, new StringReader(schemaStr), null);
        XSModel model = null;
        try{
          SchemaGrammar grammar = (SchemaGrammar)loader.loadGrammar(is);
          if(grammar != null){
            model = grammar.toXSModel();
          }
        }catch(XNIException e){
          AppLogger.logException(e);
        }catch(IOException e){
          AppLogger.logException(e);
        }
        if(model != null){
          SchemaWrapper sw = new SchemaWrapper(model);
          schemas.put(NL_INLINE + i++, sw);
        }
      }
    }
    return schemas;
  }
  
  /**
   * Resolve references in a WADL application to external resources.
   * 
   * @param application The WADL application whose references should be resolved
   * @param inputProvider In order to resolve external references, this provider
   * will be asked for input streams and parsed for resolving the reference.
   */
  public static void resolveReferences(WADLApplication application, IWADLInputProvider inputProvider) {
    
    // resolve references of the elements in wadl
    for(WADLParam rep : application.getParams()){
      // Top-level definitions are resolved first, then resource types, then the resource tree.
      resolveReferences(rep, inputProvider);
    }
    
    for(WADLRepresentation rep : application.getRepresentations()){
      resolveReferences(rep, inputProvider);
    }
    
    for(WADLMethod method : application.getMethods()){
      resolveReferences(method, inputProvider);
    }
    
    for(WADLResource resourceType : application.getResourceTypes()){
      resolveReferences(resourceType, inputProvider);
    }
    
    WADLResourceContainer container = application.getResources();
    if(container != null){
      resolveReferences(container, inputProvider);
    }
  }
  
  private static void resolveReferences(WADLParam param, IWADLInputProvider inputProvider) {
    if(StringUtil.hasContent(param.getHref())){
      WADLApplication application = (WADLApplication) BranchUtil.getBranch(param, WADLApplication.class);
      // The href has the form "document#id"; an empty document part means the id is looked up in
      // the same WADL.
      String[] urlParts = param.getHref().split("\\#");
      
      // If the hyperlink exists externally to this WADL parse it
      // otherwise, it is in same wadl, so find it using the id . same as resource_type
      if(StringUtil.hasContent(urlParts[0])) {
        String wadl = Wsdl4jUtil.createAbsoluteURL(urlParts[0], application.getDocumentBaseUri());
        WADLParser parser = new WADLParser();
        try {
          // The referenced document is parsed with this application's error handler. If parsing
          // throws, application still refers to the current document, and the id is looked up
          // there.
          application = parser.parse(inputProvider.getInputStream(wadl), wadl, application.getErrorHandler());
        } catch (WADLException e) {
          AppLogger.logException(e);
        } 
      }
      if (application != null) {
        List<WADLParam> params = application.getParams();
        // Every definition with a matching id is merged in, in list order.
        for(WADLParam appParam : params){
          if(StringUtil.equals(urlParts[1], appParam.getId())){
            param.populateFrom(appParam);
          }
        }
      }
    }
  }
  
  private static void resolveReferences(WADLRepresentation rep, IWADLInputProvider inputProvider) {
    // Same handling as for params, but a null representation is also skipped.
    if(rep != null && StringUtil.hasContent(rep.getHref())){
      WADLApplication application = (WADLApplication) BranchUtil.getBranch(rep, WADLApplication.class);
      String[] urlParts = rep.getHref().split("\\#");
      
      // If the hyperlink exists externally to this wadl parse it
      // otherwise, it is in same wadl, so find it using the id . same as resource_type
      if(StringUtil.hasContent(urlParts[0])) {
        String wadl = Wsdl4jUtil.createAbsoluteURL(urlParts[0], application.getDocumentBaseUri());
        WADLParser parser = new WADLParser();
        try {
          application = parser.parse(inputProvider.getInputStream(wadl), wadl, application.getErrorHandler());
        } catch (WADLException e) {
          AppLogger.logException(e);
        } 
      }
      if (application != null){
        List<WADLRepresentation> reps = application.getRepresentations();
        for(WADLRepresentation appRep : reps){
          if(StringUtil.equals(urlParts[1], appRep.getId())){
            rep.populateFrom(appRep);
          }
        }
      }
    }
  }
  
  /**
   * Fill a WADL resource with values from its referenced resource types.
   * 
   * @param resource The resource to fill in
   * @param inputProvider An input stream provider for loading WADL documents
   * that contain the referenced resource types.
   */
  private static void resolveReferences(WADLResource resource, IWADLInputProvider inputProvider) {
    // resource type should be resolved first, ensure that it is parsed
    if(resource.getResourceTypes() != null && resource.getResourceTypes().length > 0){
      // One parser is reused for every referenced resource type.
      WADLParser parser = new WADLParser();
      // populate with all related resource types
      for(String url : resource.getResourceTypes()){
        // If the href exists externally to this wadl parse it
        // otherwise, it is in same wadl, so find it using the id . same as resource_type
        WADLApplication application = (WADLApplication) BranchUtil.getBranch(resource, WADLApplication.class);
        String[] urlParts = url.split("\\#");
        if(StringUtil.hasContent(urlParts[0])) {
          String wadl = Wsdl4jUtil.createAbsoluteURL(urlParts[0], application.getDocumentBaseUri());
          try {
            application = parser.parse(inputProvider.getInputStream(wadl), wadl, application.getErrorHandler());
          } catch (WADLException e) {
            AppLogger.logException(e);
          } 
        }
        if (application != null) {
          WADLResource res_type = application.getResourceTypeById(urlParts[1]);
          if (res_type != null) {
            // The resource types are merged in the order they are listed.
            resource.populateFrom(res_type);
          }
        }
      }
    }
    
    // Methods and child resources are resolved after the resource's own types are merged in.
    if(resource.getMethods()!= null){
      for(WADLMethod method : resource.getMethods()){
        resolveReferences(method, inputProvider);
      }
    }
    if(resource.getChildResources() != null){
      for(WADLResource childResource : resource.getChildResources()){
        resolveReferences(childResource, inputProvider);
      }
    }
  }
  
  private static void resolveReferences(WADLMethod method, IWADLInputProvider inputProvider) {
    if(StringUtil.hasContent(method.getHref())){
      WADLApplication application = (WADLApplication) BranchUtil.getBranch(method, WADLApplication.class);
      String[] urlParts = method.getHref().split("\\#");
      if(StringUtil.hasContent(urlParts[0])) {
        String wadl = Wsdl4jUtil.createAbsoluteURL(urlParts[0], application.getDocumentBaseUri());
        WADLParser parser = new WADLParser();
        try {
          application = parser.parse(inputProvider.getInputStream(wadl), wadl, application.getErrorHandler());
        } catch (WADLException e) {
          AppLogger.logException(e);
        }
      }
      if(application != null){
        List<WADLMethod> methods = application.getMethods();
        for(WADLMethod appMethod : methods){
          if(StringUtil.equals(urlParts[1], appMethod.getId())){
            method.populateFrom(appMethod);
          }
        }
      }
    }
    // After its own reference is merged, the method's request params, response params and the
    // params of response representations are resolved too.
    if(method.getRequest() != null){
      for(WADLParam param : method.getRequest().getParams()){
        resolveReferences(param, inputProvider);
      }
    }
    if(method.getResponses() != null){
      for(WADLResponse response : method.getResponses()){
        for(WADLParam param : response.getParams()){
          resolveReferences(param, inputProvider);
        }
        for(WADLRepresentation rep : response.getRepresentations()){
          for(WADLParam param : rep.getParameters()){
            resolveReferences(param, inputProvider);
          }
        }
      }
    }
  }
  
  private static void resolveReferences(WADLResourceContainer container, IWADLInputProvider inputProvider) {
    // The WADLResource overload also resolves each resource's methods and child resources.
    for(WADLResource resource : container.getAllResources()){
      resolveReferences(resource, inputProvider);
    }
  }
}
