package webtool.test;

import com.ellelia.file.BaseFile;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.IOException;

/**
 * Static Utility class used to access an importTest method to import test into
 * Soatest.
 */
public class TestImportExportUtil
{
  /**
   * Shared by every caller in the process; replaceable through setHandler until
   * disallowHandlerOverride() is called.
   */
  private static TestImportExportHandler handler = new TestBasedImportExportHandler();
  private static boolean allowHandlerOverride = true;

  /**
   * Sets default implementation of TestImportExportHandler to the given value
   * if allowed via disallowHandlerOverride.
   * @param newHandler to use.
   * @see #disallowHandlerOverride()
   */
  public static void setHandler(TestImportExportHandler newHandler)
  {
    // After disallowHandlerOverride() the call is ignored without any error, so the current
    // handler stays in place.
    if( allowHandlerOverride ) {
      handler = newHandler;
    }
  }

  /**
   * Disallows other handlers from overriding the default handler.
   */
  public static void disallowHandlerOverride()
  {
    allowHandlerOverride = false;
  }

  /**
   * Imports a test from the given file & sets its parent to the given parent branch.
   * @param file to import test from.
   * @param parentBranch Imported test's new parent.
   */
  public static Test importTest(File file, Branch parentBranch) throws IOException, ClassNotFoundException
  {
    return importTest(new BaseFile(file), parentBranch);
  }

  /**
   * Imports a test from the given file & sets its parent to the given parent branch.
   * @param file to import test from.
   * @param parentBranch Imported test's new parent.
   */
  public static Test importTest(BaseLocation file, Branch parentBranch) throws IOException, ClassNotFoundException
  {
    // Uses whichever handler is installed at call time.
    return handler.importTest(file, parentBranch);
  }

  /**
   * Exports a test to the given file.
   * @param test to export.
   * @param file to write to.
   */
  public static void exportTest(Test test, File file) throws IOException
  {
    handler.exportTest( test, file );
  }

  /**
   * Imports a test suite from the given file.
   * @param fileName to import test suite from
   * @return null if it was not successful
   */
  public static TestSuite importSuite(String fileName)
  {
    // A null or empty name returns null without reaching the handler. The suite is imported with
    // no parent branch.
    TestSuite ret = null;
    if( StringUtil.hasContent(fileName) ) {
      try {
        Test test = importTest( new File(fileName), null );
        if( test instanceof TestSuite ) {
          ret = (TestSuite) test;
        }else {
          String NL_NULL = "null";
          String unexpected = NL_NULL;
          if( test != null ) {
            unexpected = test.getClass().toString();
          }
          Logger.getLogger().debug("Expected test suite but got: " + unexpected);
        }
      } catch (java.io.IOException e) {
        // Import errors are logged and swallowed, and null is returned.
        Logger.getLogger().warnTrace(e);
      }catch (java.lang.ClassNotFoundException e) {
        Logger.getLogger().warnTrace(e);
      }
    }
    return ret;
  }
}
