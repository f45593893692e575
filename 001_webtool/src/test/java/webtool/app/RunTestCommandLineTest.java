package webtool.app;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.test.TestSaveUtil;
import webtool.test.TestSuite;
import webtool.test.ToolTest;
import webtool.tool.InputUsable;
import webtool.xml.XMLValidator;

/**
 * A command-line test run with its HTML report (job 2), behind the licence check: the application
 * built as an embedding host builds it, then "-runtest suite.tst -reportHTML report.html" through
 * the command line processing, which hands the run to the test plug-in. Of the suite's two
 * validator tests, the second fails.
 */
public class RunTestCommandLineTest {

  @Test
  public void runtestWritesTheHTMLReportOfTheSuite() throws Exception {
    WebtoolApp app = new WebtoolApp(new String[] {"-config", "config/site-testing.xml", "-cmd"}, true, true);
    File dir = new File("target/runtest");
    dir.mkdirs();
    File tst = new File(dir, "suite.tst");
    File html = new File(dir, "report.html");
    html.delete();
    TestSuite suite = new TestSuite("suite", null);
    String dtd = "<!DOCTYPE order [<!ELEMENT order (qty)><!ELEMENT qty (#PCDATA)>]>";
    suite.addTest(validatorTest(suite, dtd + "<order><qty>3</qty></order>"));
    ToolTest failing = validatorTest(suite, dtd + "<order><price>3</price></order>");
    suite.addTest(failing);
    TestSaveUtil.saveAs(suite, tst);

    new CommandLineProcessor(app).processLateArguments(
        new String[] {"-runtest", tst.getPath(), "-reportHTML", html.getPath()}, null);

    String page = new String(Files.readAllBytes(html.toPath()), "UTF-8");
    assertTrue(page, page.contains("<td>testsRun</td><td>2</td>"));
    assertTrue(page, page.contains("<td>testsFailed</td><td>1</td>"));
    assertTrue(page, page.contains(failing.getDisplayName()));
    assertTrue(page, page.contains("Element type \"price\" must be declared."));
  }

  /** The test-management options (job 36): the VSTS summary file, and -testManager followed by a report. */
  @Test
  public void testManagementOptionsWriteTheirFiles() throws Exception {
    WebtoolApp app = new WebtoolApp(new String[] {"-config", "config/site-testing.xml", "-cmd"}, true, true);
    File dir = new File("target/runtest-management");
    dir.mkdirs();
    File tst = new File(dir, "suite.tst");
    TestSuite suite = new TestSuite("suite", null);
    suite.addTest(validatorTest(suite, "<order><qty>3</qty>"));
    TestSaveUtil.saveAs(suite, tst);
    File summary = new File(dir, "summary.trx");
    File html = new File(dir, "report.html");
    summary.delete();
    html.delete();

    CommandLineProcessor cli = new CommandLineProcessor(app);
    cli.processLateArguments(new String[] {"-runtest", tst.getPath(), "-VSTS", tst.getPath(), summary.getPath()}, null);
    String trx = new String(Files.readAllBytes(summary.toPath()), "UTF-8");
    assertTrue(trx, trx.contains("<TestName>Test suite: suite</TestName><TestResult>Failed</TestResult>"));
    assertTrue(new File(dir, "summary.trx.details.html").isFile());
    cli.processLateArguments(new String[] {"-runtest", tst.getPath(), "-testManager", "-reportHTML", html.getPath()}, null);
    assertTrue(html.isFile());
  }

  private static ToolTest validatorTest(TestSuite suite, String xml) {
    ToolTest test = new ToolTest(new XMLValidator(), suite);
    ((InputUsable) test.getInput()).setTextUsable(new TextUsable(xml, MIMEType.TEXT_XML, "UTF-8"));
    return test;
  }
}
