/*
 * Tests WADLUtil and the wrapper's path lookup against WADL fixture files kept under the build
 * root. Each test loads a fixture through WADLUtil.generateWadlWrapper with a file URL from
 * getFullUrlForWadl, then compares the helper's output with values written into that fixture.
 * Besides normal lookups, each test passes unknown paths and null arguments and pins down what
 * comes back: an empty array or list, null, or the full HTTPMethod.METHODS fallback. The
 * assertions also fix ordering: sorted resource paths, input-ordered next segments, and methods in
 * HTTPMethod.METHODS order.
 */
package webtool.messaging.wadl;

import com.ellelia.file.FileUtil;
import com.ellelia.test.TestCase;
import com.ellelia.ws.wadl.WADLParam;
import com.ellelia.ws.wadl.WADLResource;
import com.ellelia.ws.wadl.WADLWrapper;

import java.io.File;
import java.util.List;

import webtool.messaging.HTTPMethod;

public class WADLUtilTest extends TestCase {

  /**
   * The name is passed unchanged to the TestCase base constructor.
   */
  public WADLUtilTest(String name) {
    super(name);
  }

  /**
   * Checks WADLWrapper.getResourcesByPathIdentifier directly. Found lookups expect exactly one
   * resource, and misses expect null rather than an empty list; the WADLUtil helpers below depend
   * on that null when they check for it.
   */
  public void testGetResourceByPath() throws Exception {
    WADLWrapper wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_yahoo.wadl"));
    assertNotNull(wadl);
    verifyGetResourceByPathIdentifier(wadl, "/newsSearch", "", "newsSearch", true);    
    verifyGetResourceByPathIdentifier(wadl, "/blah", null, null, false);
    // Repeats the previous lookup, so a second miss on the same wrapper must also give null.
    verifyGetResourceByPathIdentifier(wadl, "/blah", null, null, false);
    
    wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_NestedResources.wadl"));
    assertNotNull(wadl);
    verifyGetResourceByPathIdentifier(wadl, "/V1/newsSearch", "", "newsSearch", true);    
    verifyGetResourceByPathIdentifier(wadl, "/V1/blah", null, null, false);
    
    wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_MethodReference.wadl"));
    assertNotNull(wadl);
    verifyGetResourceByPathIdentifier(wadl, "/xml", "", "xml", true);
    verifyGetResourceByPathIdentifier(wadl, "/Search", "", "Search", true);
    verifyGetResourceByPathIdentifier(wadl, "/blah", null, null, false);
    
    wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_MultiNodePaths.wadl"));
    assertNotNull(wadl);
    // Here one resource's own path attribute holds two segments, "V1/newsSearch", yet the
    // identifier is still the leading slash plus that whole path.
    verifyGetResourceByPathIdentifier(wadl, "/V1/newsSearch", "", "V1/newsSearch", true);
    // "/V1/news" is only a prefix of the stored identifier and must not match, so lookup compares
    // whole identifiers.
    verifyGetResourceByPathIdentifier(wadl, "/V1/news", "", null, false);
    verifyGetResourceByPathIdentifier(wadl, "/blah", null, null, false);
    verifyGetResourceByPathIdentifier(wadl, "/V1/blah", null, null, false);
  }
  
  /**
   * When expectFound is true, requires a non-null list of size one and compares getId and getPath
   * of its first entry; the found cases pass "" as id, so those fixture resources report an empty
   * id, not null. Otherwise requires the lookup to return null.
   */
  private void verifyGetResourceByPathIdentifier(WADLWrapper wadl, String pathId, String id, String path, boolean expectFound) {
    List<WADLResource> results = wadl.getResourcesByPathIdentifier(pathId);
    if (expectFound) {
      assertNotNull("no resource found for resource ID " + pathId, results);
      assertEquals(1, results.size());
      assertEquals(id, results.get(0).getId());
      assertEquals(path, results.get(0).getPath());
    } else {
      assertNull(results);
    }
  }

  /**
   * Builds a file URL for a fixture under "webtool/messaging/wadl/test/wadl/" below the build
   * root, so tests read local files through the same URL path generateWadlWrapper uses for remote
   * ones.
   */
  private String getFullUrlForWadl(String wadl) {
    File wsdlDir = new File(FileUtil.findBLDROOT(), "webtool/messaging/wadl/test/wadl/" + wadl);
    return FileUtil.toURLString(wsdlDir);
  }

  /**
   * Test getting the base path from the given wadl.
   * 
   * @throws Exception
   */
  public void testGetBasePath() throws Exception {
    // getBasePath returns the container's base attribute verbatim: two of these expected values
    // end with a slash and two do not, so no normalising happens.
    WADLWrapper wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_yahoo.wadl"));
    assertNotNull(wadl);
    assertEquals("http://api.search.yahoo.com/NewsSearchService/V1/", WADLUtil.getBasePath(wadl));
    wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_cisco.wadl"));
    assertNotNull(wadl);
    assertEquals("http://qa-host.example:8080/assetsharing/rest", WADLUtil.getBasePath(wadl));
    wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_codehaus.wadl"));
    assertNotNull(wadl);
    assertEquals("http://www.ifyouwannabecool.com/api", WADLUtil.getBasePath(wadl));
    wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_MethodReference.wadl"));
    assertNotNull(wadl);
    assertEquals("http://webservices.amazon.com/onca/", WADLUtil.getBasePath(wadl));
  }

  /**
   * Test getting all of the resources with methods in the wadl.
   * 
   * @throws Exception
   */
  public void testGetAllResourcesWithMethods() throws Exception {
    WADLWrapper wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_yahoo.wadl"));
    assertNotNull(wadl);
    // Expected arrays are compared element by element, so both the contents and the alphabetical
    // order from getAllResourcesWithMethods are checked.
    String[] expected = new String[]{"/newsSearch"};
    String[] actual = WADLUtil.getAllResourcesWithMethods(wadl);
    assertNotNull(actual);
    assertEquals(expected.length, actual.length);
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], actual[i]);
    }
    wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_MultipleRepresentations.wadl"));
    assertNotNull(wadl);
    expected = new String[]{"/bookSearch", "/newsSearch"};
    actual = WADLUtil.getAllResourcesWithMethods(wadl);
    assertNotNull(actual);
    assertEquals(expected.length, actual.length);
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], actual[i]);
    }
    wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_cisco.wadl"));
    assertNotNull(wadl);
    // Every entry is a full path from the root, including nested resources reached through
    // getChildResources. Sorting by String order puts "/accounts" before "/accounts/{accountId}"
    // because a prefix sorts first, and all "/accounts..." entries before "/assets" since 'c' <
    // 's'.
    expected = new String[]{"/accounts", "/accounts/{accountId}", "/accounts/{accountId}/accountStatus",
        "/accounts/{accountId}/blockedsenders", "/accounts/{accountId}/contactimporter",
        "/accounts/{accountId}/contacts", "/accounts/{accountId}/contacts/{contactId}",
        "/accounts/{accountId}/notificationprefs", "/accounts/{accountId}/picture", "/assets",
        "/assets/{assetId}", "/assets/{assetId}/assetformats", "/assets/{assetId}/comments",
        "/assets/{assetId}/comments/{commentId}", "/bins", "/bins/{binId}", "/bins/{binId}/binentries",
        "/bins/{binId}/binentries/{binEntryId}", "/bins/{binId}/recipients",
        "/bins/{binId}/recipients/{recipientUsername}", "/enums", "/sessions", "/sessions/{authToken}",
        "/uploads", "/uploads/{uploadId}", "/uploads/{uploadId}/uploadack"};
    actual = WADLUtil.getAllResourcesWithMethods(wadl);
    assertNotNull(actual);
    assertEquals(expected.length, actual.length);
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], actual[i]);
    }
    // A null wrapper gives an empty array, never null.
    actual = WADLUtil.getAllResourcesWithMethods(null);
    assertNotNull(actual);
    assertEquals(0, actual.length);
  }

  /**
   * Test getting all of the parameters for the given resource/method, and style.
   * 
   * @throws Exception
   */
  public void testGetAllParams() throws Exception {
    WADLWrapper wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_yahoo.wadl"));
    assertNotNull(wadl);
    // A null style keeps parameters of every style, so query and header parameters both appear, in
    // the order the request lists them.
    List<WADLParam> params = WADLUtil.getAllParams(wadl, "/newsSearch", "GET", null);
    assertEquals(5, params.size());
    verifyWadlParam(params.get(0), "appid", "", "query");
    verifyWadlParam(params.get(1), "type", "all", "query");
    verifyWadlParam(params.get(2), "results", "10", "query");
    verifyWadlParam(params.get(3), "sort", "rank", "header");
    verifyWadlParam(params.get(4), "language", "", "header");

    wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_InheritedParams.wadl"));
    assertNotNull(wadl);
    // Seven parameters come back for this fixture. With repParam false, getAllParams only copies
    // request.getParams() and filters by style, so the extra two must reach it through the parsed
    // request.
    params = WADLUtil.getAllParams(wadl, "/V1/newsSearch", "GET", null);
    assertEquals(7, params.size());
    verifyWadlParam(params.get(0), "appid", "", "query");
    verifyWadlParam(params.get(1), "type", "all", "query");
    verifyWadlParam(params.get(2), "results", "10", "query");
    verifyWadlParam(params.get(3), "sort", "rank", "header");
    verifyWadlParam(params.get(4), "language", "", "header");
    verifyWadlParam(params.get(5), "query", "", "query");
    verifyWadlParam(params.get(6), "start", "1", "header");

    wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_MultiNodePaths.wadl"));
    assertNotNull(wadl);
    params = WADLUtil.getAllParams(wadl, "/V1/newsSearch", "GET", null);
    assertEquals(5, params.size());
    verifyWadlParam(params.get(0), "appid", "", "query");
    verifyWadlParam(params.get(1), "type", "all", "query");
    verifyWadlParam(params.get(2), "results", "10", "query");
    verifyWadlParam(params.get(3), "sort", "rank", "header");
    verifyWadlParam(params.get(4), "language", "", "header");

    // An unknown path makes getResourcesByPathIdentifier return null, so the loop is skipped and
    // the result is an empty list.
    params = WADLUtil.getAllParams(wadl, "/invalid/path", "GET", null);
    assertNotNull(params);
    assertEquals(0, params.size());

    // An unknown method, or any null among wadl, pathId and method, gives an empty list and never
    // null; the guard at the top of getAllParams covers the nulls.
    params = WADLUtil.getAllParams(wadl, "/newsSearch", "BLAH", null);
    assertNotNull(params);
    assertEquals(0, params.size());

    params = WADLUtil.getAllParams(wadl, "/newsSearch", null, null);
    assertNotNull(params);
    assertEquals(0, params.size());

    params = WADLUtil.getAllParams(wadl, null, "GET", null);
    assertNotNull(params);
    assertEquals(0, params.size());

    params = WADLUtil.getAllParams(wadl, null, null, null);
    assertNotNull(params);
    assertEquals(0, params.size());

    params = WADLUtil.getAllParams(null, "/newsSearch", "GET", null);
    assertNotNull(params);
    assertEquals(0, params.size());
  }

  /**
   * Verify the given param matches the expected values.
   * 
   * @param param
   * @param name
   * @param defaultValue
   * @param type
   */
  private void verifyWadlParam(WADLParam param, String name, String defaultValue, String type) {
    // The style is compared through toString, so these checks expect the lowercase forms "query"
    // and "header".
    assertNotNull(param);
    assertEquals(name, param.getName());
    assertEquals(defaultValue, param.getDefault());
    assertEquals(type, param.getStyle().toString());
  }

  /**
   * Test getting the next possible paths for the given top level path.
   * 
   * @throws Exception
   */
  public void testGetNextPaths() throws Exception {
    // With base "", "".split("/") yields one element, so selDepth is 1. "/bookSearch" splits into
    // ["", "bookSearch"], which has length 2, and every string starts with "", so pathElements[1],
    // "bookSearch", is kept.
    WADLWrapper wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_MultipleRepresentations.wadl"));
    assertNotNull(wadl);
    String[] expected = new String[]{"bookSearch", "newsSearch"};
    String[] actual = WADLUtil.getNextPaths("", WADLUtil.getAllResourcesWithMethods(wadl));
    assertNotNull(actual);
    assertEquals(expected.length, actual.length);
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], actual[i]);
    }
    // Only single-segment identifiers match an empty base; deeper ones such as
    // "/accounts/{accountId}" have more elements and are skipped, so each top-level name appears
    // once.
    wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_cisco.wadl"));
    assertNotNull(wadl);
    expected = new String[]{"accounts", "assets", "bins", "enums", "sessions", "uploads"};
    actual = WADLUtil.getNextPaths("", WADLUtil.getAllResourcesWithMethods(wadl));
    assertNotNull(actual);
    assertEquals(expected.length, actual.length);
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], actual[i]);
    }
    expected = new String[]{"accountStatus", "blockedsenders", "contactimporter", "contacts", "notificationprefs",
        "picture"};
    // "/accounts/{accountId}" splits into three elements, so selDepth is 3;
    // "/accounts/{accountId}/picture" has four and yields "picture". Results keep the sorted order
    // of the input array.
    actual = WADLUtil.getNextPaths("/accounts/{accountId}", WADLUtil.getAllResourcesWithMethods(wadl));
    assertNotNull(actual);
    assertEquals(expected.length, actual.length);
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], actual[i]);
    }
    // A leaf resource has no identifier exactly one segment deeper, so the result is empty.
    actual = WADLUtil.getNextPaths("/accounts/{accountId}/accountStatus", WADLUtil.getAllResourcesWithMethods(wadl));
    assertNotNull(actual);
    assertEquals(0, actual.length);

    // No identifier starts with an unknown base, which gives an empty array rather than null.
    actual = WADLUtil.getNextPaths("/invalid/path", WADLUtil.getAllResourcesWithMethods(wadl));
    assertNotNull(actual);
    assertEquals(0, actual.length);

    // A null base path, with or without paths, makes getNextPaths return null instead of an empty
    // array.
    actual = WADLUtil.getNextPaths(null, WADLUtil.getAllResourcesWithMethods(wadl));
    assertNull(actual);

    actual = WADLUtil.getNextPaths(null, null);
    assertNull(actual);
  }

  /**
   * Test getting all the possible methods for the given resource path.
   * 
   * @throws Exception
   */
  public void testGetPossibleMethods() throws Exception {
    // Known methods are returned in the order of HTTPMethod.METHODS, not the order the fixture
    // declares them, and duplicates across resources collapse in the HashSet.
    WADLWrapper wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_yahoo.wadl"));
    assertNotNull(wadl);
    String[] expected = new String[]{"GET", "POST"};
    String[] actual = WADLUtil.getPossibleMethods(wadl, "/newsSearch");
    assertNotNull(actual);
    assertEquals(expected.length, actual.length);
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], actual[i]);
    }
    wadl = WADLUtil.generateWadlWrapper(getFullUrlForWadl("_cisco.wadl"));
    assertNotNull(wadl);
    expected = new String[]{"POST"};
    actual = WADLUtil.getPossibleMethods(wadl, "/sessions");
    assertNotNull(actual);
    assertEquals(expected.length, actual.length);
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], actual[i]);
    }
    expected = new String[]{"GET", "DELETE"};
    actual = WADLUtil.getPossibleMethods(wadl, "/sessions/{authToken}");
    assertNotNull(actual);
    assertEquals(expected.length, actual.length);
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], actual[i]);
    }
    expected = new String[]{"GET", "PUT"};
    actual = WADLUtil.getPossibleMethods(wadl, "/accounts/{accountId}");
    assertNotNull(actual);
    assertEquals(expected.length, actual.length);
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], actual[i]);
    }
    // An unknown path finds no resources, so the method set stays empty and the whole
    // HTTPMethod.METHODS array is returned in its own order.
    expected = HTTPMethod.METHODS;
    actual = WADLUtil.getPossibleMethods(wadl, "/invalid/path");
    assertNotNull(actual);
    assertEquals(expected.length, actual.length);
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], actual[i]);
    }
    // A null path skips the lookup and falls back to HTTPMethod.METHODS the same way.
    actual = WADLUtil.getPossibleMethods(wadl, null);
    assertNotNull(actual);
    assertEquals(expected.length, actual.length);
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], actual[i]);
    }
    // A null wrapper is checked before any lookup, so it also yields the full fallback array.
    actual = WADLUtil.getPossibleMethods(null, null);
    assertNotNull(actual);
    assertEquals(expected.length, actual.length);
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], actual[i]);
    }
  }
}
