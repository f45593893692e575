package webtool.app;

import com.ellelia.test.TestCase;

import java.io.File;
import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestSuite;

import webtool.util.WebtoolCommonUtil;

/**
 * JUnit tests for the parsing done by DependencyChecker on package.html
 * and python files.
 */
public class DependencyCheckerTest extends TestCase {
   private static final String PACKAGE_HTML_TEST_FILE_NAME = "testPackage.html";
   private static final String PYTHON_TEST_FILE_NAME = "reporting.py";

   /**
    * The default constructor for this testcase.
    * @param name The name of the testcase in relation to the test
    * fixture.
    */
   public DependencyCheckerTest(String name) {
      super(name);
   }

   /**
    * Returns the suite of tests to run.
    * @return the suite of tests to run.
    * @see TestSuite
    */
   public static Test suite() {
      return new TestSuite(DependencyCheckerTest.class);
   }

   /**
    * Tests the addPackagesFromPackageHTMLFile() method on a test
    * package.html file.
    */
   public void testAddPackagesFromPackageHTMLFile() throws Exception {
      DependencyChecker checker = new DependencyChecker();
      Vector matches = new Vector();
      File packageHTMLFile = getFile(PACKAGE_HTML_TEST_FILE_NAME);
      String content = WebtoolCommonUtil.getContents(packageHTMLFile);
      // The parser adds all package matches before any jar match, which is why the three jars come
      // last.
      String expected = (
         "[webtool.browser, webtool.ecmascript, webtool.editor, "
            + "webtool.errview, webtool.file, webtool.gui, webtool.help, "
            + "webtool.linktool, webtool.loadtest, webtool.locale, "
            + "webtool.mime, webtool.monkey, webtool.packet, "
            + "webtool.path, webtool.project, webtool.rcs, "
            + "webtool.report, webtool.rulewizard, webtool.scripting, "
            + "webtool.site, webtool.spelltool, webtool.suppress, "
            + "webtool.sync, webtool.tfm, webtool.tool, webtool.util, "
            + "webtool.xml, excel.jar, junit.jar, mail.jar]"
      );
      // The parser does not read currentPackage, so this call does not affect the result.
      checker.setPackage("webtool.app");
      checker.addPackagesFromPackageHTMLFile(content, matches);
      assertEquals(expected, matches.toString());
   }

   /**
    * Tests the addReferencesFromPythonFile() method on a test
    * python file.
    */
   public void testAddReferencesFromPythonFile() throws Exception {
      DependencyChecker checker = new DependencyChecker();
      Vector references = new Vector();
      File pythonFile = getFile(PYTHON_TEST_FILE_NAME);
      // Each package appears once, in order of first occurrence in the file, because repeated
      // imports are skipped.
      String expected 
         = "[webtool.errview, webtool.ibm, webtool.site, webtool.wizard]";

      checker.addReferencesFromPythonFile(pythonFile, references);
      assertEquals(expected, references.toString());
   }

   /**
    * @param args the command line arguments passed on to the test start.
    */
   public static void main(String[] args) {
      start(DependencyCheckerTest.class, args);
   }
}
