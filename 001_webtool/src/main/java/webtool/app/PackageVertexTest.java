/*
 * JUnit test for PackageVertex that loads the contents of the java.test file obtained through
 * getFile and checks which packages addActualDependenciesFromContents collects into a Vector. main
 * turns on verbose output and runs the suite standalone through start.
 */
package webtool.app;

import com.ellelia.test.TestCase;

import java.io.File;
import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestSuite;

import webtool.util.WebtoolCommonUtil;

public class PackageVertexTest extends TestCase
{
  private static boolean verbose = false;
  static final private String NL_JAVA_TEST = "java.test";

  public PackageVertexTest(String name)
  {
    super(name);
  }

  public static Test suite()
  {
    return new TestSuite(PackageVertexTest.class);
  }

  public void testAddActualDependenciesFromContents() throws Exception
  {
    Vector v = new Vector();
    File file = getFile(NL_JAVA_TEST);
    String content = WebtoolCommonUtil.getContents(file);
    PackageVertex p = new PackageVertex("app", file, "webtool");
    String NL_EXPECTED = "[webtool.errview, webtool.site]";
    p.addActualDependenciesFromContents(v, content, true);
    // Comparing Vector.toString checks both which package names were collected and the order they
    // were added in.
    assertEquals(NL_EXPECTED, v.toString());
  }

  /**
   *  Runs this test standalone in verbose mode.
   */
  public static void main(String[] args)
  {
    verbose = true;
    start(PackageVertexTest.class, args);
  }
}
