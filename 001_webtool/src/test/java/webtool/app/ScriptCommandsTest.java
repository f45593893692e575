package webtool.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelia.file.BaseFile;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.ProxyPreferenceProvider;
import com.ellelia.proxy.ProxyUtil;
import com.ellelia.tool.FileUsable;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import org.junit.BeforeClass;
import org.junit.Test;
import webtool.test.TestOpenUtil;
import webtool.test.TestSaveUtil;
import webtool.test.TestSuite;
import webtool.tool.SearchTool;

/**
 * Scripted batch and the settings flags, behind the licence check: the application
 * built as an embedding host builds it, with -genreport and a -wkp preferences file, then the
 * command line's -run, -do and -proxy and the script commands (open).
 */
public class ScriptCommandsTest {

  private static final File DIR = new File("target/script-commands");
  private static WebtoolApp app;

  @BeforeClass
  public static void buildApp() {
    DIR.mkdirs();
    File prefs = new File(DIR, "prefs.wkp");
    prefs.delete();
    app = new WebtoolApp(new String[] {"-config", "config/site-testing.xml", "-cmd", "-genreport",
        "-wkp", prefs.getPath()}, true, true);
  }

  @Test
  public void runScriptRunsEachCommandInTurn() throws Exception {
    File script = new File(DIR, "batch.txt");
    Files.write(script.toPath(), ("# batch\nsetoption MaximumBatch 7\ngeneratereport "
        + new File(DIR, "site.zip").getPath() + "\nsetoption MaximumBatch 9\n").getBytes("UTF-8"));
    int old = BatchExecutor.maximumBatch;
    try {
      new CommandLineProcessor(app).processLateArguments(new String[] {"-run", script.getPath()}, null);
      assertEquals(9, BatchExecutor.maximumBatch);
    } finally {
      BatchExecutor.maximumBatch = old;
    }
  }

  @Test
  public void openLoadsTheSuiteOfATstFile() throws Exception {
    File tst = new File(DIR, "opened.tst");
    TestSaveUtil.saveAs(new TestSuite("opened", null), tst);
    assertTrue(app.execute("open " + tst.getPath()));
    assertEquals("opened", TestOpenUtil.getOpenTest().getName());
  }

  @Test
  public void savereportWritesABinaryReportThatOpensAgain() throws Exception {
    File page = new File(DIR, "page.html");
    Files.write(page.toPath(), "<html><body><p>Hello world</p></body></html>".getBytes("UTF-8"));
    SearchTool search = (SearchTool) app.lookupTool("Search");
    search.setSearchTerms(Collections.singletonList("world"));
    search.setMessageAssociations(new HashMap<String, String>(Collections.singletonMap("world", "Found %0")));
    BatchExecutor.apply(search, new FileUsable(page));

    File report = new File(DIR, "search.rpt");
    assertTrue(app.execute("savereport -Search " + report.getPath()));
    StringWriter xml = new StringWriter();
    app._openReport(new BaseFile(report), null).writeXML(xml);
    assertTrue(xml.toString(), xml.toString().contains("<Message>Found world</Message>"));
  }

  /** Makes a new project, checking links and spelling, of a site served on 127.0.0.1. */
  private static void newProjectServedBy(HttpHandler handler) throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", handler);
    server.start();
    try {
      assertTrue(app.execute("newproject http://127.0.0.1:" + server.getAddress().getPort() + "/index.html -checklinks -checkspelling"));
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void generatereportLinksEachBrokenLinkToItsPage() throws Exception {
    newProjectServedBy(exchange -> {
      byte[] body = "<html><body><a href=\"gone.html\">gone</a> wrongg</body></html>".getBytes("UTF-8");
      boolean found = exchange.getRequestURI().getPath().equals("/index.html");
      exchange.getResponseHeaders().set("Content-Type", "text/html");
      exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
      exchange.getResponseBody().write(found ? body : new byte[0]);
      exchange.close();
    });
    File dir = new File(DIR, "report");
    assertTrue(app.execute("generatereport " + dir.getPath()));
    String links = new String(Files.readAllBytes(new File(dir, "links/index.html").toPath()), "UTF-8");
    String words = new String(Files.readAllBytes(new File(dir, "spelling/index.html").toPath()), "UTF-8");
    String page = new String(Files.readAllBytes(new File(dir, "site/index.html").toPath()), "UTF-8");
    assertTrue(links, links.contains("index.html#Check_Links\">index.html</a>:1 - Not found"));
    assertTrue(words, words.contains("<h2>wrongg</h2>\n<ul>\n<li><a href=\"../site/index.html#Check_Spelling\">"));
    assertTrue(page, page.contains("<a name=\"Check_Links\">") && page.contains("<a name=\"Check_Spelling\">"));
  }

  @Test
  public void generatereportAfterANozeroRunStillWritesTheReportOfACleanSite() throws Exception {
    newProjectServedBy(exchange -> {
      byte[] body = "<html><body>Hello world</body></html>".getBytes("UTF-8");
      exchange.getResponseHeaders().set("Content-Type", "text/html");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    File index = new File(DIR, "clean/index.html");
    index.delete();
    assertTrue(app.execute("generatereport -nozero " + new File(DIR, "nozero").getPath()));
    assertTrue(app.execute("generatereport " + index.getParent()));
    assertTrue(index.exists());
  }

  @Test
  public void proxyFlagIsKeptInThePreferencesFile() throws Exception {
    File prefs = new File(DIR, "prefs.wkp");
    prefs.delete();
    ProxyPreferenceProvider proxy = AppPreferenceProvider.getProxyPreferenceProvider();
    try {
      new CommandLineProcessor(app).processLateArguments(
          new String[] {"-proxy", "user:pw@127.0.0.1:3128", "-do", "saveprefs"}, null);
      assertTrue(proxy.getUseProxyValue());
      assertEquals("127.0.0.1:3128:user:pw", proxy.getHttpProxyHost() + ":" + proxy.getHttpProxyPort() + ":"
          + proxy.getProxyUserIdValue() + ":" + proxy.getProxyPasswdValue());
      assertTrue(prefs.length() > 0);
    } finally {
      proxy.setUseProxy(false);
      ProxyUtil.applyProxyConfiguration(null);
    }
    assertFalse(app.getInfo(), app.getInfo().contains("null"));
  }
}
