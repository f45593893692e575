package webtool.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ellelia.event.TestIdentifierData;
import com.ellelia.file.BaseFile;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.tool.BatchResultProvider;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.xml.XMLSerializationInput;
import com.ellelia.xml.XMLSerializationOutput;
import com.ellelia.xml.XMLSerializationOutputCreator;
import com.ellelia.event.ExecutionType;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.junit.Test;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorViewLoader;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.test.logic.TestLogicVariableBoolean;
import webtool.test.logic.TestLogicVariableDataSource;
import webtool.test.logic.TestLogicVariableInteger;
import webtool.test.logic.TestLogicVariableString;
import webtool.test.logic.TestLogicVariableValue;
import webtool.test.report.ReportCategory;
import webtool.test.report.ReportGroup;
import webtool.tool.InputUsable;
import webtool.xml.XMLValidator;

/**
 * A test suite, run without the application as the command line runs it once the
 * licence check is behind it: through TestExecutor.run, which the runTest command calls. Of two
 * validator tests, the one whose document breaks its DTD fails.
 */
public class TestExecutorTest {

  @Test
  public void suiteRunsItsToolTestsAndCountsTheFailure() throws Exception {
    TestSuite suite = new TestSuite("suite", null);
    String dtd = "<!DOCTYPE order [<!ELEMENT order (qty)><!ELEMENT qty (#PCDATA)>]>";
    suite.addTest(validatorTest(suite, dtd + "<order><qty>3</qty></order>"));
    suite.addTest(validatorTest(suite, dtd + "<order><price>3</price></order>"));

    final TestSummary[] done = new TestSummary[1];
    Vector<TestExecutionListener> listeners = new Vector<TestExecutionListener>();
    listeners.add(new TestExecutionListener() {
      public void testExecutionDone(TestSummary results) {
        done[0] = results;
      }
      public void errorReported(ErrorContext error) {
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

    assertTrue(TestExecutor.run(suite, null, null, null, true, listeners));
    assertNotNull("no summary at the end of the run", done[0]);
    assertEquals(2, done[0].getTestRan());
    assertEquals(1, done[0].getTestFailed());
  }

  /** A suite just saved in the XML format has no unsaved changes. */
  @Test
  public void suiteSavedAsXmlIsNotDirty() throws Exception {
    TestSuite suite = new TestSuite("suite", null);
    suite.addTest(validatorTest(suite, "<order/>"));
    suite.setFile(new BaseFile(new File("target/saved-as-xml.tst").getAbsoluteFile()));
    TestSaveUtil.save(suite, false, false, true);
    assertFalse(TestSaveUtil.isDirty(suite));
  }

  @Test
  public void suiteVariablesHoldingAMapOrAByteArrayAreSaved() throws Exception {
    TestSuite saved = new TestSuite("suite", null);
    saved.put("codes", new HashMap<String, String>(Map.of("a", "1")));
    saved.put("bytes", new byte[] {1, 2});
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    XMLSerializationOutput out = new XMLSerializationOutput(bytes,
        new SerializationOutputContext("0", "0", new XMLSerializationOutputCreator(), "root"));
    out.startClass(saved);
    out.writeClassName();
    saved.writeExternal(out);
    out.endClass();
    out.close();

    XMLSerializationInput in = new XMLSerializationInput(new ByteArrayInputStream(bytes.toByteArray()), null);
    in.startClass();
    in.readClassName();
    TestSuite read = new TestSuite("suite", null);
    read.readExternal(in);
    assertEquals(Map.of("a", "1"), read.get("codes"));
    assertArrayEquals(new byte[] {1, 2}, (byte[]) read.get("bytes"));
  }

  @Test
  public void copiedVariableValuesKeepTheLocalValueFlag() {
    for (TestLogicVariableValue value : new TestLogicVariableValue[] {new TestLogicVariableString("a"),
        new TestLogicVariableInteger(1), new TestLogicVariableBoolean(true), new TestLogicVariableDataSource()}) {
      value.setUseLocalValue(true);
      assertEquals(value, value.copy());
    }
  }

  /** Failed pages of a file asset, given in two calls, are merged and counted against the asset. */
  @Test
  public void failedPagesOfAFileAssetAreMergedAndCounted() {
    ReportGroup group = new ReportGroup("XSS");
    group.addPagesIfNecessary("file:///site/", Arrays.asList("a.html", "b.html", "c.html").iterator());
    group.addPagesWithErrorsIfNecessary(new HashMap<String, Vector<String>>(Map.of("file:///site/", new Vector<String>(List.of("a.html")))));
    group.addPagesWithErrorsIfNecessary(new HashMap<String, Vector<String>>(Map.of("file:///site/", new Vector<String>(List.of("b.html")))));
    assertEquals(1, group.getTestsSucceeded());
    ReportCategory category = new ReportCategory("Security");
    category.addGroup(group);
    assertEquals(2, category.getPageList("file:///site/", false).size());
  }

  @Test
  public void changeImpactErrorKeepsItsFieldsWhenSavedAndReopened() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    XMLSerializationOutput out = new XMLSerializationOutput(bytes,
        new SerializationOutputContext("0", "0", new XMLSerializationOutputCreator(), "root"));
    new ChangeImpactError("removed", "a.wsdl", "detail", "type", "svc", "1", "2").writeOn(out, new StrCacheWriter());
    out.close();

    XMLSerializationInput in = new XMLSerializationInput(new ByteArrayInputStream(bytes.toByteArray()), null);
    ChangeImpactError read = (ChangeImpactError) ErrorContext.readFrom(new ErrorViewLoader(), in);
    assertEquals("removed", read.getMessage());
    assertEquals("a.wsdl", read.getPageDescription());
    assertEquals("2", read.getToVersionName());
  }

  private static ToolTest validatorTest(TestSuite suite, String xml) {
    ToolTest test = new ToolTest(new XMLValidator(), suite);
    ((InputUsable) test.getInput()).setTextUsable(new TextUsable(xml, MIMEType.TEXT_XML, "UTF-8"));
    return test;
  }
}
