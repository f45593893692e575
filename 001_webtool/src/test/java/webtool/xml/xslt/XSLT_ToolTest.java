package webtool.xml.xslt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelia.event.ExecutionType;
import com.ellelia.event.TestIdentifierData;
import com.ellelia.file.BaseFile;
import com.ellelia.tool.BatchResultProvider;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.RelativeLocation;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import webtool.errview.ErrorContext;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.test.TestExecutionListener;
import webtool.test.TestExecutor;
import webtool.test.TestOpenUtil;
import webtool.test.TestSaveUtil;
import webtool.test.TestSuite;
import webtool.test.TestSummary;
import webtool.test.ToolTest;
import webtool.tool.InputUsable;
import webtool.tool.WildCardFileWriter;

/**
 * The XSLT tool in a test suite that is saved, read back and run: one test transforms
 * its input with the style sheet it names, the other names a missing style sheet and fails.
 */
public class XSLT_ToolTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final MIMEManager mimeManager = new MIMEManager();

  /** The application registers its MIME manager at start; the tool looks up its output type there. */
  @Before
  public void registerMimeManager() {
    AppFeatureProvider.addAppFeature(mimeManager);
  }

  @After
  public void removeMimeManager() {
    AppFeatureProvider.removeAppFeature(mimeManager);
  }

  @Test
  public void savedSuiteReadsBackAndTransformsWithItsStyleSheets() throws Exception {
    File xsl = folder.newFile("names.xsl");
    Files.write(xsl.toPath(), ("<xsl:stylesheet version=\"1.0\" "
        + "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:template match=\"/people\"><names><xsl:for-each select=\"person\">"
        + "<n><xsl:value-of select=\"@name\"/></n></xsl:for-each></names></xsl:template>"
        + "</xsl:stylesheet>").getBytes(StandardCharsets.UTF_8));
    TestSuite suite = new TestSuite("suite", null);
    suite.addTest(xsltTest(suite, xsl));
    suite.addTest(xsltTest(suite, new File(folder.getRoot(), "missing.xsl")));
    File tst = new File(folder.getRoot(), "xslt.tst");
    TestSaveUtil.saveAs(suite, tst, false);

    TestSuite read = (TestSuite) TestOpenUtil.readFrom(new BaseFile(tst), null);
    final List<String> errors = new ArrayList<String>();
    final TestSummary[] done = new TestSummary[1];
    Vector<TestExecutionListener> listeners = new Vector<TestExecutionListener>();
    listeners.add(new TestExecutionListener() {
      public void testExecutionDone(TestSummary results) {
        done[0] = results;
      }
      public void errorReported(ErrorContext error) {
        errors.add(String.valueOf(error));
      }
      public boolean isFinished() {
        return done[0] != null;
      }
      public boolean isRunning() {
        return done[0] == null;
      }
      public void startTestExecution(TestIdentifierData test, String executorID) {
      }
      public void finishTestExecution(TestIdentifierData test, int executionResult,
          String executorID, BatchResultProvider batchProvider, ExecutionType executionType) {
      }
      public void testExecutionStopped() {
      }
    });
    assertTrue(TestExecutor.run(read, null, null, null, true, listeners));
    assertEquals(2, done[0].getTestRan());
    assertEquals(1, done[0].getTestFailed());
    String transformed = new String(Files.readAllBytes(new File(folder.getRoot(), "out.xml").toPath()),
        StandardCharsets.UTF_8);
    assertTrue(transformed, transformed.endsWith("<names><n>Ann</n><n>Bob</n></names>"));
    assertEquals("[The XSL file " + new File(folder.getRoot(), "missing.xsl") + " does not exist]",
        errors.toString());
  }

  /** A test of the tool on one document, writing what it transforms to out.xml beside the suite. */
  private ToolTest xsltTest(TestSuite suite, File xsl) {
    XSLT_Tool tool = new XSLT_Tool();
    tool.setXsl(new RelativeLocation(xsl.getAbsolutePath(), null));
    WildCardFileWriter writer = new WildCardFileWriter();
    writer.setTargetPattern("out.xml");
    writer.setTargetDirectory(new RelativeLocation(folder.getRoot().getAbsolutePath(), null));
    writer.setOverrideInputDir(true);
    tool.addOutput(writer);
    ToolTest test = new ToolTest(tool, suite);
    ((InputUsable) test.getInput()).setTextUsable(new TextUsable(
        "<people><person name=\"Ann\"/><person name=\"Bob\"/></people>", MIMEType.TEXT_XML, "UTF-8"));
    return test;
  }
}
