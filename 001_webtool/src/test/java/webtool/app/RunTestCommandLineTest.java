package webtool.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ellelia.data.CSVDataSourceImpl;
import com.ellelia.data.DataSource;
import com.ellelia.util.RelativeLocation;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.Element;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.soap.SOAPRPCTool;
import webtool.test.TestSaveUtil;
import webtool.test.TestSuite;
import webtool.test.ToolTest;
import webtool.test.cli.RunTestUtil;
import webtool.tool.InputUsable;
import webtool.xml.XMLValidator;

/**
 * A command-line test run with its HTML report, behind the licence check: the application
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

  /** The test-management options: the VSTS summary file, and -testManager followed by a report. */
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

  /**
   * The same suite run again in one program: each run's report, and its test-management
   * summary, is of that run.
   */
  @Test
  public void eachRunOfTheSameSuiteReportsItsOwnRun() throws Exception {
    WebtoolApp app = new WebtoolApp(new String[] {"-config", "config/site-testing.xml", "-cmd"}, true, true);
    File dir = new File("target/runtest-again");
    File tst = goodAndBadSuite(dir);
    File xml = new File(dir, "report.xml");
    File trx = new File(dir, "summary.trx");

    CommandLineProcessor cli = new CommandLineProcessor(app);
    for (String name : new String[] {"bad", "good", "bad", "good"}) {
      cli.processLateArguments(new String[] {"-runtest", tst.getPath(), "-testName", name, "-reportXML", xml.getPath(), "-visualStudio", trx.getPath()}, null);
      String report = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
      assertTrue(name + report, report.contains("testsRan=\"1\" testsFailed=\"" + (name.equals("bad") ? 1 : 0) + "\""));
      String summary = new String(Files.readAllBytes(trx.toPath()), "UTF-8");
      assertTrue(name + summary, summary.contains("<TestName>Test suite: suite</TestName><TestResult>" + (name.equals("bad") ? "Failed" : "Passed")));
    }
  }

  /** The script commands: savereport of the suite's window title after each runtest saves the run just made. */
  @Test
  public void savereportAfterEachRuntestSavesThatRun() throws Exception {
    WebtoolApp app = new WebtoolApp(new String[] {"-config", "config/site-testing.xml", "-cmd"}, true, true);
    File dir = new File("target/runtest-savereport");
    File tst = goodAndBadSuite(dir);
    File xml = new File(dir, "report.xml");
    for (String name : new String[] {"bad", "good", "bad", "good", "bad", "good"}) {
      app.execute("runtest " + tst.getPath() + " -testName " + name);
      assertTrue(app.execute("savereport \"-Errors for " + tst.getAbsolutePath() + "\" -xml " + xml.getPath()));
      String report = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
      assertTrue(name + report, report.contains("testsRan=\"1\" testsFailed=\"" + (name.equals("bad") ? 1 : 0) + "\""));
    }
  }

  /**
   * Client tests of the API-testing side, their endpoint down: one that gets no
   * response is shown with its connection error in the HTML and PDF reports; one whose body comes
   * from a CSV data source whose file is missing fails with the data source's error instead of
   * sending an empty body.
   */
  @Test
  public void aClientWithoutResponseIsShownInTheHTMLAndPDFReports() throws Exception {
    File dir = new File("target/runtest-client");
    File html = new File(dir, "report.html");
    File pdf = new File(dir, "report.pdf");
    TestSuite suite = new TestSuite("suite", null);
    ToolTest client = clientTest(suite);
    ((InputUsable) client.getInput()).setTextUsable(new TextUsable("<a>1</a>", MIMEType.TEXT_XML, "UTF-8"));

    runClientSuite(suite, dir, "-reportHTML", html.getPath(), "-reportPDF", pdf.getPath());
    String page = new String(Files.readAllBytes(html.toPath()), "UTF-8");
    assertTrue(page, page.contains(client.getDisplayName()) && page.contains("Connection refused"));
    assertTrue("PDF of " + pdf.length() + " bytes", pdf.length() > 1000);
  }

  @Test
  public void aMissingDataSourceFileFailsTheDataDrivenClient() throws Exception {
    File dir = new File("target/runtest-datasource");
    File xml = new File(dir, "report.xml");
    TestSuite suite = new TestSuite("suite", null);
    DataSource rows = new DataSource("rows");
    ((CSVDataSourceImpl) rows.getImpl()).setFile(new RelativeLocation(new File(dir, "missing.csv").getAbsolutePath(), null));
    suite.addDataSource(rows);
    ToolTest client = clientTest(suite);
    client.getTool().setDataSourceName("rows");
    ((InputUsable) client.getInput()).setUse(InputUsable.USE_DATA_SOURCE);
    ((InputUsable) client.getInput()).getInputUsableDataSource().setColumnName("body");

    runClientSuite(suite, dir, "-reportXML", xml.getPath());
    String report = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
    assertTrue(report, report.contains("testsRan=\"1\" testsFailed=\"1\""));
    assertTrue(report, report.contains("missing.csv (No such file or directory)"));
  }

  /**
   * A suite file that cannot be loaded, its name holding an ampersand: the XML report is
   * well-formed and names the file.
   */
  @Test
  public void anUnloadableSuiteGetsAWellFormedReport() throws Exception {
    WebtoolApp app = new WebtoolApp(new String[] {"-config", "config/site-testing.xml", "-cmd"}, true, true);
    File dir = new File("target/runtest-unloadable");
    dir.mkdirs();
    File tst = new File(dir, "a&b.tst");
    Files.write(tst.toPath(), "not a suite".getBytes("UTF-8"));
    File xml = new File(dir, "report.xml");
    xml.delete();

    new CommandLineProcessor(app).processLateArguments(
        new String[] {"-runtest", tst.getPath(), "-reportXML", xml.getPath()}, null);

    Element suite = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
        .getElementsByTagName("TestSuite").item(0);
    assertEquals("a&b.tst", suite.getAttribute("project"));
  }

  /** -browserTestsVisible takes no value: the suite file given after it is still read. */
  @Test
  public void theSuiteFileAfterBrowserTestsVisibleIsRead() throws Exception {
    assertNotNull(RunTestUtil.handleArgs(Arrays.asList("-browserTestsVisible", "suite.tst")).getTestFile());
  }

  /** The report summary of a report that holds two runs: both runs' suites are summarized. */
  @Test
  public void theSummaryHoldsTheSuitesOfEveryRunOfTheReport() throws Exception {
    File dir = new File("target/runtest-summary");
    dir.mkdirs();
    File in = new File(dir, "two-runs.xml");
    File out = new File(dir, "summary.xml");
    Files.write(in.toPath(), ("<Report><Results><TestSuite project=\"first\" ran=\"1\" failure=\"0\"/></Results>"
        + "<Results><TestSuite project=\"second\" ran=\"1\" failure=\"1\"/></Results></Report>").getBytes("UTF-8"));
    webtool.test.report.XMLReportSummarizer.transformReport(in, out, new com.ellelia.file.WriteContext());
    String summary = new String(Files.readAllBytes(out.toPath()), "UTF-8");
    assertTrue(summary, summary.contains("name=\"first\"") && summary.contains("name=\"second\""));
  }

  /** A client test of the suite, sending to a loopback port that nothing listens on. */
  private static ToolTest clientTest(TestSuite suite) throws Exception {
    int port;
    try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = closed.getLocalPort();
    }
    ToolTest test = new ToolTest(new SOAPRPCTool("http://127.0.0.1:" + port + "/calc", "urn:add"), suite);
    suite.addTest(test);
    return test;
  }

  /** Saves the suite and runs it with the given report options, in the API-testing program. */
  private static void runClientSuite(TestSuite suite, File dir, String... reports) throws Exception {
    WebtoolApp app = new WebtoolApp(new String[] {"-config", "config/api-testing.xml", "-cmd"}, true, true);
    dir.mkdirs();
    File tst = new File(dir, "suite.tst");
    TestSaveUtil.saveAs(suite, tst);
    String[] args = new String[reports.length + 2];
    args[0] = "-runtest";
    args[1] = tst.getPath();
    System.arraycopy(reports, 0, args, 2, reports.length);
    new CommandLineProcessor(app).processLateArguments(args, null);
  }

  /** Saves a suite of two validator tests, "good" passing and "bad" failing, as suite.tst in the directory. */
  private static File goodAndBadSuite(File dir) throws Exception {
    dir.mkdirs();
    File tst = new File(dir, "suite.tst");
    TestSuite suite = new TestSuite("suite", null);
    for (String name : new String[] {"good", "bad"}) {
      ToolTest test = validatorTest(suite, name.equals("good") ? "<!DOCTYPE order [<!ELEMENT order EMPTY>]><order/>" : "<order>");
      test.setName(name);
      suite.addTest(test);
    }
    TestSaveUtil.saveAs(suite, tst);
    return tst;
  }

  private static ToolTest validatorTest(TestSuite suite, String xml) {
    ToolTest test = new ToolTest(new XMLValidator(), suite);
    ((InputUsable) test.getInput()).setTextUsable(new TextUsable(xml, MIMEType.TEXT_XML, "UTF-8"));
    return test;
  }
}
