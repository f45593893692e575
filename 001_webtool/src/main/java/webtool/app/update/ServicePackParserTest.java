/*
 * Tests ServicePackParser against three descriptor XML fixtures loaded from the classpath. Each
 * test builds a fresh parser per fixture through getNewServicePackParser and checks one query
 * method against that fixture's known contents. Fixture 01 is a full descriptor, fixture 02 has no
 * releases, features or files, and fixture 03 has several releases, features and files.
 */
package webtool.app.update;

import com.ellelia.test.TestCase;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class tests ServicePackParser
 *
 */
public class ServicePackParserTest extends TestCase {

  /**
   * getResourceAsStream resolves the bare file name relative to this class's package, so the
   * fixtures must sit beside this class on the classpath.
   */
  private ServicePackParser getNewServicePackParser(String fileName)
    throws IOException, ParserConfigurationException, SAXException, SPDescriptorException {
      InputStream is = this.getClass().getResourceAsStream(fileName);
      Document doc = XMLUtil.buildDocument(is);
      return new ServicePackParser(doc);
  }

  public ServicePackParserTest(String testName) {
    super(testName);
  }

  public void testGetProductName() throws Exception {

    ServicePackParser spp = getNewServicePackParser("_sp-soatest-test-01.xml");
    assertEquals("soatest", spp.getProductName());

    spp = getNewServicePackParser("_sp-soatest-test-02.xml");
    assertEquals("soatest", spp.getProductName());

  }

  public void testGetProductVersion() throws Exception {

    ServicePackParser spp = getNewServicePackParser("_sp-soatest-test-01.xml");
    assertEquals("4.5.1", spp.getProductVersion());

    spp = getNewServicePackParser("_sp-soatest-test-02.xml");
    assertEquals("4.5.1", spp.getProductVersion());

    spp = getNewServicePackParser("_sp-soatest-test-03.xml");
    assertEquals("5.0", spp.getProductVersion());

  }

  public void testGetReleaseDate() throws Exception {
    ServicePackParser spp = getNewServicePackParser("_sp-soatest-test-01.xml");
    assertEquals("2006-07-26", spp.getReleaseDate());

    spp = getNewServicePackParser("_sp-soatest-test-02.xml");
    assertEquals("2006-07-26", spp.getReleaseDate());

    spp = getNewServicePackParser("_sp-soatest-test-03.xml");
    assertEquals("2007-01-15", spp.getReleaseDate());
  }

  public void testGetProductDetailsUrl() throws Exception {
    ServicePackParser spp = getNewServicePackParser("_sp-soatest-test-01.xml");
    assertEquals("http://www.vendor.example/jsp/products/home.jsp?product=SOAP", spp.getProductDetailsUrl());

    spp = getNewServicePackParser("_sp-soatest-test-02.xml");
    // A missing root attribute comes back from DOM getAttribute as an empty string, not null, so
    // getRootAttribute returns "" here instead of throwing.
    assertEquals("", spp.getProductDetailsUrl());

    spp = getNewServicePackParser("_sp-soatest-test-03.xml");
    assertEquals("", spp.getProductDetailsUrl());

  }

  public void testGetProductDownloadUrl() throws Exception {
    ServicePackParser spp = getNewServicePackParser("_sp-soatest-test-01.xml");
    assertEquals("http://www.vendor.example/jsp/trial_request.jsp?product=SOAP&itemId=305", spp.getProductDownloadUrl());

    spp = getNewServicePackParser("_sp-soatest-test-02.xml");
    assertEquals("", spp.getProductDownloadUrl());

    spp = getNewServicePackParser("_sp-soatest-test-03.xml");
    assertEquals("", spp.getProductDownloadUrl());

  }

  public void testGetSpReleaseDate() throws Exception {
    ServicePackParser spp = getNewServicePackParser("_sp-soatest-test-01.xml");
    assertEquals("2006-08-15", spp.getSpReleaseDate());

    spp = getNewServicePackParser("_sp-soatest-test-02.xml");
    // Fixture 02 has no releases/release[1]/@date node, so getLatestSPvalue returns null.
    assertNull(spp.getSpReleaseDate());

    spp = getNewServicePackParser("_sp-soatest-test-03.xml");
    assertEquals("2006-09-31", spp.getSpReleaseDate());

  }

  public void testGetSpVersion() throws Exception {
    ServicePackParser spp = getNewServicePackParser("_sp-soatest-test-01.xml");
    assertEquals(new Version(2, 0), spp.getSpVersion());

    spp = getNewServicePackParser("_sp-soatest-test-02.xml");
    // With no first-release version attribute, getSpVersion falls back to Version(0, 0).
    assertEquals(new Version(0, 0), spp.getSpVersion());

    spp = getNewServicePackParser("_sp-soatest-test-03.xml");
    assertEquals(new Version(3, 0), spp.getSpVersion());
  }

  public void testIsFileCompatible() throws Exception {
    ServicePackParser spp = getNewServicePackParser("_sp-soatest-test-01.xml");

    // 4/ check that a release has filecompatible !=false
    assertTrue(spp.isFileCompatible(new Version("2.0")));
    // Passing 1.0 first meets the 2.0 release, which is newer, so that release must be marked
    // file-compatible. The loop then continues until it reaches a release equal to 1.0 and returns
    // true.
    assertTrue(spp.isFileCompatible(new Version("1.0")));
    // The current version 0.0 is older than every release, so every release's filecompatible must
    // be "true", "yes" or "1". At least one release in fixture 01 is not, which gives false.
    assertFalse(spp.isFileCompatible(new Version("0.0")));
    // A null version skips both comparison branches, so every release's filecompatible flag is
    // checked, as for 0.0.
    assertFalse(spp.isFileCompatible(null));

    spp = getNewServicePackParser("_sp-soatest-test-02.xml");
    // With no releases the loop never runs. 0.0 and null both pass the final check that the
    // current version is 0.0 or absent, so the result is true.
    assertTrue(spp.isFileCompatible(new Version("0.0")));
    assertTrue(spp.isFileCompatible(null));

    spp = getNewServicePackParser("_sp-soatest-test-03.xml");
    // Every release in fixture 03 is either equal to the given version or marked file-compatible,
    // so each version down to 0.0 and null yields true.
    assertTrue(spp.isFileCompatible(new Version("3.0")));
    assertTrue(spp.isFileCompatible(new Version("2.1")));
    assertTrue(spp.isFileCompatible(new Version("2.0")));
    assertTrue(spp.isFileCompatible(new Version("1.0")));
    assertTrue(spp.isFileCompatible(new Version("0.0")));
    assertTrue(spp.isFileCompatible(null));

  }

  public void testGetPatchesSinceSPRelease() throws Exception {
    ServicePackParser spp = getNewServicePackParser("_sp-soatest-test-01.xml");
    // test they return 0 if the current version is the latest one.
    assertEquals(0, spp.getPatchesSinceSPRelease(new Version(2, 0)).size());
    // test for the set that is after 1.0
    assertEquals(2, spp.getPatchesSinceSPRelease(new Version(1, 0)).size());
    // test for all known values
    assertEquals(3, spp.getPatchesSinceSPRelease(new Version(0, 0)).size());

    // test the value versus an actual unique value
    assertEquals("Changed SOAP Client to always send requests in UTF-8 encoding regardless of the encoding selected in the preferences",
        spp.getPatchesSinceSPRelease(new Version(1, 0)).get(1));

    spp = getNewServicePackParser("_sp-soatest-test-02.xml");
    // pass, no releases, no patches
    assertEquals(0, spp.getPatchesSinceSPRelease(new Version(2, 0)).size());
    assertEquals(0, spp.getPatchesSinceSPRelease(new Version(1, 0)).size());
    assertEquals(0, spp.getPatchesSinceSPRelease(new Version(0, 0)).size());

    spp = getNewServicePackParser("_sp-soatest-test-03.xml");

    // empty case
    assertEquals(0, spp.getPatchesSinceSPRelease(new Version(3, 0)).size());

    // in the middle segment case
    assertEquals(2, spp.getPatchesSinceSPRelease(new Version(2, 1)).size());
    // The counts grow as the version drops because each older starting point adds the patches of
    // one more newer release. 3.0 gives 0, 2.1 gives 2, 2.0 gives 3, 1.0 gives 5 and 0.0 gives 6.
    assertEquals(3, spp.getPatchesSinceSPRelease(new Version(2, 0)).size());

    // as before
    assertEquals(5, spp.getPatchesSinceSPRelease(new Version(1, 0)).size());

    // edge case when no version is applied
    assertEquals(6, spp.getPatchesSinceSPRelease(new Version(0, 0)).size());

  }

  public void testGetReleaseFeatureDescriptions() throws Exception {
    ServicePackParser spp = getNewServicePackParser("_sp-soatest-test-01.xml");
    Vector vec = spp.getReleaseFeatureDescriptions();
    assertTrue(vec.size() == 0);

    spp = getNewServicePackParser("_sp-soatest-test-02.xml");
    vec = spp.getReleaseFeatureDescriptions();
    assertTrue(vec.size() == 0);

    spp = getNewServicePackParser("_sp-soatest-test-03.xml");
    vec = spp.getReleaseFeatureDescriptions();
    // The vector holds the text of each features/feature/description in document order, so the
    // asserts below check both the count and the order.
    assertTrue(vec.size() == 4);

    assertEquals("feature 1", vec.get(0));
    assertEquals("feature 2", vec.get(1));
    assertEquals("feature 3", vec.get(2));
    assertEquals("feature 4", vec.get(3));
  }

  public void testGetFileSet() throws Exception {
    ServicePackParser spp = getNewServicePackParser("_sp-soatest-test-01.xml");
    Vector files = spp.getFileSet();
    assertEquals(1, files.size());
    assertEquals("aaa-sp-soatest-4-5-1.jar", ((PatchFile) files.get(0)).getFrom());
    // from and to are taken verbatim from the file element's attributes; here they are the same
    // relative name.
    assertEquals("aaa-sp-soatest-4-5-1.jar", ((PatchFile) files.get(0)).getTo());

    spp = getNewServicePackParser("_sp-soatest-test-02.xml");
    files = spp.getFileSet();
    assertEquals(0, files.size());

    spp = getNewServicePackParser("_sp-soatest-test-03.xml");
    files = spp.getFileSet();
    assertEquals(2, files.size());
    // Index 1 is the second fileset/file element. Its from and to differ, because the download
    // path and the install path are independent.
    assertEquals("2.0/foo.xsd", ((PatchFile) files.get(1)).getFrom());
    assertEquals("schemas/foo.xsd", ((PatchFile) files.get(1)).getTo());
  }

  public static Test suite() {
    // JUnit 3 builds the suite by reflection from every public test* method of this class.
    return new TestSuite(ServicePackParserTest.class);
  }

  public static void main(String[] args) {
    start(ServicePackParserTest.class, args);
  }
}
