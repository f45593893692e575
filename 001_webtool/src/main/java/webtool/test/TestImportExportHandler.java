package webtool.test;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;

import java.io.File;
import java.io.IOException;

/**
 * Interface used by TestImportExportUtil.
 */
public interface TestImportExportHandler
{
  /**
   * Imports a test from the given file & sets its parent to the given parent branch.
   * @param file to import test from.
   * @param parentBranch Imported test's new parent.
   */
  public Test importTest(BaseLocation file, Branch parentBranch) throws IOException, ClassNotFoundException;

  /**
   * Exports a test to the given file.
   * @param test to export.
   * @param file to write to.
   */
  public void exportTest(Test test, File file) throws IOException;
}
