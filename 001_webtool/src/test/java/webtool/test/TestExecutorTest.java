/*
 * Builds a suite of two XML validator tests that share an inline DTD: one document is valid and
 * one uses an element the DTD does not declare. The suite is run with TestExecutor.run. A listener
 * stores the summary handed to testExecutionDone, and its isFinished and isRunning answer from
 * whether that summary has arrived. The test checks that run returns true, that a summary arrived,
 * and that it counts two tests run and one failed.
 */
package webtool.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ellelia.event.TestIdentifierData;
import com.ellelia.tool.BatchResultProvider;
import com.ellelia.event.ExecutionType;
import java.util.Vector;
import org.junit.Test;
import webtool.errview.ErrorContext;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.tool.InputUsable;
import webtool.xml.XMLValidator;

/**
 * A test suite (job 24), run without the application as the command line runs it once the
 * licence check is behind it: through TestExecutor.run, which the runTest command calls. Of two
 * validator tests, the one whose document breaks its DTD fails.
 */
public class TestExecutorTest {

  @Test
  public void suiteRunsItsToolTestsAndCountsTheFailure() throws Exception {
    TestSuite suite = new TestSuite("suite", null);
    String dtd = "<!DOCTYPE order [<!ELEMENT order (qty)><!ELEMENT qty (#PCDATA)>]>";
    suite.addTest(validatorTest(suite, dtd + "<order><qty>3</qty></order>"));
    // This document breaks the DTD because price is not declared and order requires a qty child.
    suite.addTest(validatorTest(suite, dtd + "<order><price>3</price></order>"));

    // A one-element array lets the anonymous listener store the summary, since an inner class can
    // only capture effectively final locals.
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

  private static ToolTest validatorTest(TestSuite suite, String xml) {
    // The test's input is cast to InputUsable so that the XML text, typed as XML in UTF-8, can be
    // set on it.
    ToolTest test = new ToolTest(new XMLValidator(), suite);
    ((InputUsable) test.getInput()).setTextUsable(new TextUsable(xml, MIMEType.TEXT_XML, "UTF-8"));
    return test;
  }
}
