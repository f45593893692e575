package webtool.test;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;

import java.io.File;
import java.io.IOException;

/**
 * Delegates both directions to TestOpenUtil and TestSaveUtil, so imports and exports use the
 * ordinary open and save formats.
 */
public class TestBasedImportExportHandler implements TestImportExportHandler {

  @Override
  public Test importTest(BaseLocation testLoc, Branch b) throws IOException, ClassNotFoundException {
  	return TestOpenUtil.importTest(testLoc, b);
  }

  /**
   * Called to save a Test as an import.
   * @param t the test to be saved
   * @param file the file to save it to
   */
  @Override
  public void exportTest(Test t, File file) throws IOException {
    TestSaveUtil.saveAs(t, file);
  }

}
