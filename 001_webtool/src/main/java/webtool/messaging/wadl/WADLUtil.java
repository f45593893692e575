package webtool.messaging.wadl;

import com.ellelia.net.URLConnectionHandle;
import com.ellelia.util.StringUtil;
import com.ellelia.ws.wadl.DefaultWADLErrorHandler;
import com.ellelia.ws.wadl.IWADLInputProvider;
import com.ellelia.ws.wadl.WADLApplication;
import com.ellelia.ws.wadl.WADLErrorHandler;
import com.ellelia.ws.wadl.WADLException;
import com.ellelia.ws.wadl.WADLMethod;
import com.ellelia.ws.wadl.WADLParam;
import com.ellelia.ws.wadl.WADLParser;
import com.ellelia.ws.wadl.WADLRepresentation;
import com.ellelia.ws.wadl.WADLRequest;
import com.ellelia.ws.wadl.WADLResource;
import com.ellelia.ws.wadl.WADLResourceContainer;
import com.ellelia.ws.wadl.WADLStyle;
import com.ellelia.ws.wadl.WADLWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import webtool.messaging.HTTPMethod;
import webtool.net.URLConnectionUtil;

/**
 * Utility class to help with WADL manipulation.
 */
public class WADLUtil {

  /**
   * Create a wadl wrapper object for a given url.
   * 
   * @param url -- datatype String: the url to the wadl xml file.
   * @return datatype WADLWrapper: the parsed wadl.
   * @throws IOException - on error reading or parsing the wadl file.
   */
  public static WADLWrapper generateWadlWrapper(String url) throws IOException {
    // Uses a DefaultWADLErrorHandler; pass a handler to the overload below to treat parse problems
    // differently.
    return generateWadlWrapper(url, new DefaultWADLErrorHandler());
  }

  /**
   * Create a wadl wrapper object for a given url.
   * 
   * @param url -- datatype String: the url to the wadl xml file.
   * @param errorHandler -- user defined wadl error handler.
   * @return datatype WADLWrapper: the parsed wadl.
   * @throws IOException - on error reading or parsing the wadl file.
   */
  public static WADLWrapper generateWadlWrapper(String url, WADLErrorHandler errorHandler) throws IOException {
    WADLParser parser = new WADLParser();
    IWADLInputProvider provider = new WADLInputProvider();
    WADLWrapper wrapper = null;
    try {
      WADLApplication application = parser.parse(
          provider.getInputStream(url), url, errorHandler);
      wrapper = new WADLWrapper(application, errorHandler, provider);
    } catch (WADLException e) {
      // Both read failures (wrapped by WADLInputProvider) and parse failures reach the caller as
      // IOException, carrying only the localized message.
      throw new IOException(e.getLocalizedMessage());
    }
    return wrapper;
  }

  /**
   * Opens the url through URLConnectionUtil. Any failure, including a malformed url, is rethrown
   * as a WADLException carrying the url, so the parser sees one exception type.
   */
  private static class WADLInputProvider implements IWADLInputProvider {
    public InputStream getInputStream(String url) throws WADLException {
      InputStream is = null;
      try {
        URL location = new URL(url);
        URLConnectionHandle conn = URLConnectionUtil.createURLConnectionHandle(location);
        is = conn.getInputStream();
      } catch (Exception e) {
        throw new WADLException(e, url);
      }
      return is;
    }
  }

  /**
   * Get the base path of the wadl.
   * 
   * @param wadl datatype WADLWrapper: wrapper object.
   * @return datatype String: the base path of the wadl.
   */
  public static String getBasePath(WADLWrapper wadl) {
    // Null when the wrapper, its application or its resources element is missing. The base is
    // returned as declared, with or without a trailing slash.
    String ret = null;
    if (wadl != null) {
      WADLApplication app = wadl.getApplication();
      if (app != null) {
        WADLResourceContainer container = app.getResources();
        if (container != null) {
          ret = container.getBase();
        }
      }
    }
    return ret;
  }

  /**
   * Get a name for the given resource.
   * 
   * @param resource datatype WADLResource.
   * @return datatype String: the resource id, or else its path identifier.
   */
  public static String getNameFor(WADLResource resource) {
    String ret;
    // Null only for a null resource. An id that StringUtil.hasContent rejects falls back to the
    // path identifier.
    if (resource == null) {
      ret = null;
    } else if (StringUtil.hasContent(resource.getId())) {
      ret = resource.getId();
    } else {
      ret = StringUtil.getNotNullString(resource.getPathIdentifier());
    }
    return ret;
  }

  /**
   * Get a name for the given method.
   * 
   * @param method: the WADLMethod.
   * @return datatype String: the id or the name.
   */
  public static String getNameFor(WADLMethod method) {
    String ret;
    // Same rule as for resources: the id first, then the method name.
    if (method == null) {
      ret = null;
    } else if (StringUtil.hasContent(method.getId())) {
      ret = method.getId();
    } else {
      ret = StringUtil.getNotNullString(method.getName());
    }
    return ret;
  }

  /**
   * Get a list of names for all of the resource info in the wadl, sorted alphabetically.
   * Will include every resource that has methods, listing each hierarchical path only once.
   * <br><br>
   * 
   * example array:<br>
   * /blogSearch<br>
   * /newsSearch<br>
   * /videoSearch<br>
   * <br>
   * 
   * @param wrapper datatype WADLWrapper.
   * @return datatype: String[] - an array of resource paths.
   */
  public static String[] getAllResourcesWithMethods(WADLWrapper wrapper) {
    // A null wrapper yields an empty array, never null. A non-null wrapper must have an
    // application with a resources element.
    String[] ret = new String[0];
    if (wrapper != null) {
      WADLResourceContainer container = wrapper.getApplication().getResources();
      // The Vector is a FIFO queue: remove(0) takes the head and children are appended, so every
      // nesting level is visited breadth-first.
      Vector<WADLResource> stack = new Vector<WADLResource>();
      // A set, because several resources can share one path identifier and each path must be
      // listed once.
      HashSet<String> pathIds = new HashSet<String>();

      stack.addAll(container.getAllResources());
      while (!stack.isEmpty()) {
        WADLResource resource = stack.remove(0);
        // A resource without methods is left out, but its children are still queued below.
        if (!resource.getMethods().isEmpty()) {
          pathIds.add(resource.getPathIdentifier());
        }
        stack.addAll(resource.getChildResources());
      }
      List<String> pathIdList = new ArrayList<String>(pathIds);
      // Natural String order is case-sensitive: "/Zeta" sorts before "/alpha" because uppercase
      // letters come first.
      Collections.sort(pathIdList);
      ret = pathIdList.toArray(new String[pathIdList.size()]);
    }
    return ret;
  }

  /**
   * Get all of the potential media types that the given resource/method can accept.
   * 
   * @param wadl datatype: WADLWrapper.
   * @param pathId datatype: String.
   * @param method datatype: String.
   * @return datatype: List of String objects.
   */
  public static List<String> getMediaTypes(WADLWrapper wadl, String pathId, String method) {
    // The TreeSet drops duplicates across resources and keeps the types sorted. The result is
    // empty, never null, when nothing matches.
    SortedSet<String> mediaTypes = new TreeSet<String>();
    if (wadl != null) {
      List<WADLResource> resources = wadl.getResourcesByPathIdentifier(pathId);
      if (resources != null) {
        for (WADLResource resource : resources) {
          WADLMethod m = resource.getMethodByName(method);
          if (m != null && m.getRequest() != null) {
            List<WADLRepresentation> representations = m.getRequest().getRepresentations();
            for (WADLRepresentation representation : representations) {
              // Trimmed so that "text/xml " and "text/xml" collapse into one entry.
              mediaTypes.add(StringUtil.getNotNullString(representation.getMediaType()).trim());
            }
          }
        }
      }
    }
    return new ArrayList<String>(mediaTypes);
  }

  /**
   * Get all of the parameters for a given resource and method. If style is null, then get all of
   * the parameters regardless of the style.
   * 
   * @param wadl datatype: WADLWrapper.
   * @param pathId datatype: String.
   * @param method datatype: String.
   * @param style datatype WADLStyle.
   * @return datatype: List of WADLParam objects.
   */
  public static List<WADLParam> getAllParams(WADLWrapper wadl, String pathId, String method, WADLStyle style) {
    // Request-level params only (repParam false). With that setting the media type argument has no
    // effect.
    return getAllParams(wadl, pathId, method, style, false, null);
  }

  /**
   * Get all the parameters for a given resource, method, and style. If style is null, then get all
   * of the parameters regardless of the style. If repParam is true, then only show the parameters that are inside
   * a representation element. Else if repParam is false, then don't include parameters that are
   * inside a representation element.
   * 
   * @param wadl
   * @param pathId
   * @param method
   * @param style
   * @param repParam
   * @param mediaType
   * @return datatype: WADLParams.
   */
  public static List<WADLParam> getAllParams(WADLWrapper wadl, String pathId, String method, WADLStyle style,
      boolean repParam, String mediaType) {
    List<WADLParam> ret = new ArrayList<WADLParam>();
    // A null wadl, path or method gives an empty list, never null.
    if (wadl != null && pathId != null && method != null) {
      // A null style or a null media type each mean that no filter is applied.
      boolean getAllParams = style == null;
      boolean allMediaTypes = mediaType == null;
      List<WADLResource> resources = wadl.getResourcesByPathIdentifier(pathId);
      if (resources != null) {
        // Params from every resource sharing the path identifier are merged in list order.
        // Duplicates are kept.
        for (WADLResource resource : resources) {
          WADLMethod m = resource.getMethodByName(method);
          if (m != null) {
            WADLRequest request = m.getRequest();
            if (request != null) {
              List<WADLParam> params = new ArrayList<WADLParam>();
              // repParam chooses one source, either representation params or request params, never
              // both.
              if (repParam) {
                List<WADLRepresentation> representations = request.getRepresentations();
                for (WADLRepresentation representation : representations) {
                  if (allMediaTypes || StringUtil.equals(mediaType, representation.getMediaType())) {
                    params.addAll(representation.getParameters());
                  }
                }
              } else {
                params.addAll(request.getParams());
              }
              for (WADLParam param : params) {
                if (getAllParams || param.getStyle() == style) {
                  ret.add(param);
                }
              }
            }
          }
        }
      }
    }
    return ret;
  }

  /**
   * Given a base path and a list of all paths, get the next possible paths in the hierarchy.
   * 
   * example:
   * base path: /searchService/v1 <br>
   * all paths: /searchService/v1/newsSearch, /videoSearch, /searchProxy/blah
   * <br>
   * returns: new String[]{"newsSearch"}. <br>
   * 
   * @param basePath datatype: String.
   * @param allPaths datatype: String array.
   * @return datatype: String array.
   */
  public static String[] getNextPaths(String basePath, String[] allPaths) {
    // Null when either argument is null; an empty array when nothing matches.
    String[] possibleValues = null;
    if (basePath != null && allPaths != null) {
      ArrayList<String> values = new ArrayList<String>();
      // Depth counts split segments, including the leading empty one. "/accounts/{accountId}"
      // gives 3, so a match needs 4, and "/accounts/{accountId}/picture" yields "picture". An
      // empty base gives 1, which selects top-level names. String.split drops trailing empty
      // strings, so a trailing slash does not change depth.
      int selDepth = basePath.split("/").length;

      for (int i = 0; i < allPaths.length; i++) {
        String[] pathElements = allPaths[i].split("/");
        int apDepth = pathElements.length;

        if (allPaths[i].startsWith(basePath) &&
            apDepth == selDepth + 1) {
          // The output follows the order of allPaths and is not deduplicated.
          values.add(pathElements[selDepth]);
        }
      }
      possibleValues = new String[values.size()];
      possibleValues = values.toArray(possibleValues);
    }
    return possibleValues;
  }

  /**
   * Get the possible methods for the given resource. The known methods come first, in the order
   * of HTTPMethod.METHODS, then the remaining items are appended to the back of the list.
   * 
   * @param wadl datatype: WADLWrapper.
   * @param pathId datatype: String.
   * @return datatype: String array.
   */
  public static String[] getPossibleMethods(WADLWrapper wadl, String pathId) {
    HashSet<String> methods = new HashSet<String>(); // A hash set can only contain one value.
    if (wadl != null && pathId != null) {
      List<WADLResource> resources = wadl.getResourcesByPathIdentifier(pathId);
      // Resources = the list of resources by path in the wadl.
      if (resources != null) {
        for (WADLResource resource : resources) { // For each resource in the list of resources
          List<WADLMethod> resourceMethods = resource.getMethods();
          // resourceMethods = a list of methods supported by this resource.
          for (WADLMethod method : resourceMethods) { // For each method in the list of methods
                                                      // for this resource.
            methods.add(method.getName());
          }
        }
      }
    }
    List<String> ret = null;
    // Names are matched case-sensitively. A "get" in the WADL does not line up with "GET" and is
    // appended after the known methods.
    if (!methods.isEmpty()) { // If the method hash is not empty.
      ret = new ArrayList<String>(methods.size());
      // Order the known methods as they appear in HTTPMethod.METHODS
      for (String method : HTTPMethod.METHODS) { // HTTPMethod.METHODS = a static list of strings of
                                                 // method names.
        if (methods.contains(method)) { // If the list of methods in the "methods" hash has the
                                        // current method then..
          ret.add(method); // Add the method to the return ArrayList.
        }
      }
      // Append the remaining methods to the list
      for (String method : methods) {
        // Extra methods are appended in HashSet iteration order, which is unspecified.
        if (!ret.contains(method)) {
          ret.add(method);
        }
      }
    } else { // If the method hash is empty.
      // This covers a null wadl, a null path and an unknown path alike.
      ret = Arrays.asList(HTTPMethod.METHODS); // This is used as the methods return value if no
                                               // methods were found.
    }
    // toArray into a sized array returns a new array, so callers never receive HTTPMethod.METHODS
    // itself.
    return ret.toArray(new String[ret.size()]);
  }

  /**
   * Utility method to find a resource. Of the resources returned for the given path identifier, pick
   * one that supports the given method; if none does, fall back to the first returned resource.
   * 
   * @param wadl
   * @param resourceId
   * @param method
   * @return datatype WADLResource.
   */
  public static WADLResource attemptFindResource(WADLWrapper wadl, String resourceId, String method) {
    WADLResource resource = null;
    // The wadl must not be null, since it is dereferenced unconditionally. The result is null when
    // the path identifier yields no list.
    List<WADLResource> resources = wadl.getResourcesByPathIdentifier(resourceId);
    if (resources != null) {
      for (WADLResource candidate : resources) {
        for (WADLMethod wadlMethod : candidate.getMethods()) {
          // The match ignores case. The loops do not stop at a match, so the last matching
          // candidate wins.
          if (StringUtil.equalsIgnoreCase(wadlMethod.getName(), method)) {
            resource = candidate;
          }
        }
      }
      if (resource == null) {
        // Fallback when no candidate declares the method; the returned resource then lacks it.
        resource = resources.get(0);
      }
    }
    return resource;
  }
}
