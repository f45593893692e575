package webtool.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelia.file.BaseFile;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.TableResultWindow;
import com.ellelia.net.Cookie;
import com.ellelia.net.LocalServer;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLOpener;
import com.ellelia.net.URLUtil;
import com.ellelia.proxy.AppProxySpecificsProvider;
import com.ellelia.proxy.ProxySpecifics;
import com.ellelia.proxy.ProxySpecificsProvider;
import com.ellelia.tool.AssortedBatch;
import com.ellelia.tool.FileUsable;
import com.ellelia.tool.URLUsable;
import com.ellelia.util.Cache;
import com.ellelia.util.DataSerializationInputStream;
import com.ellelia.util.DataSerializationOutputStream;
import com.ellelia.util.DirtyStatus;
import com.ellelia.util.SerializationOutput;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.table.DefaultTableModel;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import webtool.app.WebtoolApp;
import webtool.form.Form;
import webtool.form.FormData;
import webtool.form.gui.FormWizard;
import webtool.form.SignedFormData;
import webtool.imagetest.ImageAppender;
import webtool.imagetest.ImageCriteria;
import webtool.imagetest.ImageVerifier;
import webtool.linktool.RelativeLinkInfo;
import webtool.monkey.MachineManager;
import webtool.monkey.MachineProfile;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyPlugIn;
import webtool.monkey.MonkeyProfile;
import webtool.monkey.PreparedPageReport;
import webtool.monkey.Scenario;
import webtool.monkey.test.MonkeyServlet;
import webtool.path.BrowserItem;
import webtool.path.PathCreator;
import webtool.path.PathUtil;
import webtool.path.log.AnalyzeServerLogTool;
import webtool.project.WebProject;
import webtool.robot.Robot;
import webtool.spelltool.SpellTool;
import webtool.tfm.TempFileManager;
import webtool.tool.FunctionalTestingTool;
import webtool.tool.OrphanFinder;
import webtool.tool.SearchTool;
import webtool.tool.TestPathTool;
import wizard.autocreate.AutoCreationContext;
import wizard.node.DictionaryServer;
import wizard.rule.NodeComponent;
import wizard.rule.OutputComponent;

/**
 * Site testing behind the licence check, as a script and the tool
 * buttons run it, on a site of seven files served on 127.0.0.1: pages linked relatively, a link
 * to a missing page, an orphan page, a stylesheet, a script and an image.
 */
public class SiteTestingTest {

  private static final String[] SITE = {
    "index.html", "<html><head><link rel=\"stylesheet\" href=\"style.css\"><script src=\"app.js\"></script></head>"
        + "<body><img src=\"img/logo.gif\"> <a href=\"about.html\">a</a> <a href=\"products.html\">p</a>"
        + " <a href=\"contact.html\">c</a> <a href=\"missing.html\">m</a></body></html>",
    "about.html", "<html><body><a href=\"index.html\">i</a> <a href=\"products.html\">p</a></body></html>",
    "products.html", "<html><body><img src=\"img/logo.gif\"><a href=\"contact.html\">c</a></body></html>",
    "contact.html", "<html><body><a href=\"index.html\">i</a></body></html>",
    "orphan.html", "<html><body><a href=\"index.html\">i</a></body></html>",
    "style.css", "body { color: black; }",
    "app.js", "function hello() { return 1; }",
    "img/logo.gif", "GIF89a",
  };
  private static final Set<String> SCANNED = new TreeSet<String>(Set.of("about.html", "app.js", "contact.html",
      "img/", "img/logo.gif", "index.html", "products.html", "style.css"));
  /** A page with a GET form, written by the tests that need it. */
  private static final String ORDER = "<html><body><form action=\"submit-order\" method=\"get\"><input type=\"text\""
      + " name=\"loaf\" value=\"wheat\"><input type=\"text\" name=\"count\" value=\"3\"></form></body></html>";

  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();
  private static File site;
  private static LocalServer server;
  private static String base;
  private static WebtoolApp app;
  private static String userHome;
  private static String posted;
  /** The paths of the requests the server got. */
  private static final Vector<String> requested = new Vector<String>();

  @BeforeClass
  public static void serveTheSiteAndStartTheProgram() throws Exception {
    site = folder.newFolder("site");
    for (int i = 0; i < SITE.length; i += 2) {
      write(new File(site, SITE[i]), SITE[i + 1]);
    }
    server = new LocalServer(freePort(), site) {
      protected Object processRequest(String url, Hashtable<String, String[]> header, String body, boolean post,
          Hashtable<String, Object> response, Socket sock) {
        posted = body;
        return post ? "<html><body>ok</body></html>" : null;
      }

      protected boolean process(String req, boolean isPost, String file, Socket socket, boolean addHeader)
          throws IOException {
        requested.add(file);
        return super.process(req, isPost, file, socket, addHeader);
      }
    };
    server.start();
    base = "http://127.0.0.1:" + server.getPort() + "/";
    userHome = System.setProperty("user.home", folder.newFolder("home").getPath());
    app = new WebtoolApp(new String[] {"-config", "config/site-testing.xml", "-cmd", "-genreport"}, true, true);
  }

  @AfterClass
  public static void stopTheServer() throws Exception {
    server.stop();
    System.setProperty("user.home", userHome);
  }

  /** Two temp copies asked for a page before either is written keep its extension and two paths. */
  @Test
  public void tempCopiesOfAPageKeepItsExtensionAndGetTwoPaths() throws Exception {
    TempFileManager temps = new TempFileManager(folder.getRoot().getPath());
    File first = temps.createTemp("site/about.html").getFile();
    File second = temps.createTemp("site/about.html").getFile();
    assertTrue(first.getName(), first.getName().endsWith(".html"));
    assertFalse(first.equals(second));
  }

  @Test
  public void scanSaveRefreshAndReopen() throws Exception {
    assertFalse(app.execute("newproject http://[bad/index.html"));
    run("newproject " + base + "index.html -clickdepth=5");
    assertEquals(SCANNED, tree());
    File saved = new File(folder.getRoot(), "site.wkj");
    run("saveproject " + saved);
    File contact = new File(site, "contact.html");
    write(contact, "<html><body><a href=\"new.html\">n</a></body></html>");
    write(new File(site, "new.html"), "<html><body>new</body></html>");
    try {
      run("refresh");
      Set<String> changed = new TreeSet<String>(SCANNED);
      changed.add("new.html");
      assertEquals(changed, tree());
    } finally {
      write(contact, SITE[7]);
      new File(site, "new.html").delete();
    }
    assertTrue(app.openProject(WebProject.load(app, new BaseFile(saved)), false));
    assertEquals(SCANNED, tree());
  }

  /** A version 17 project keeps the restriction it stores as a site string. */
  @Test
  public void aVersion17ProjectKeepsItsRestrictions() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataSerializationOutputStream out = new DataSerializationOutputStream(bytes);
    WebProject blank = new WebProject();
    out.startClass(blank);
    out.writeClassName();
    out.writeIntVersion(17);
    out.writeInt(1, "urlRestrictionsSize");
    out.writeUTF(base, "site");
    out.writeBoolean(false, "");
    out.writeLong(0, "id");
    out.writeBoolean(false, "pathData");
    out.writeInt(0, "currentUniqueId");
    blank.getSuppressionList().writeOn(out);
    blank.getDictionary().writeOn(out);
    out.writeInt(0, "grsAttributesSize");
    out.writeBoolean(false, "tests");
    out.writeBoolean(false, "storeReports");
    out.writeInt(0, "reportsSize");
    out.writeByte(0, "dataSourcesSize");
    out.writeUTF("old", "projName", null);
    out.writeInt(0, "auxDataSize");
    out.writeInt(0, "sitesSize");
    WebProject read = WebProject.readFrom(null, new DataSerializationInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    assertEquals(1, read.getScanningOptions().getRestrictions().size());
  }

  /** A version 3 project loads the site it names as a file beside it. */
  @Test
  public void aVersion3ProjectLoadsTheSiteFileItNames() throws Exception {
    run("newproject " + base + "index.html");
    SerializationOutput so = new DirtyStatus().openOutputStream(new File(folder.getRoot(), "old.wks"));
    app.getProject().getSites().next().writeOn(so);
    so.close();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataSerializationOutputStream out = new DataSerializationOutputStream(bytes);
    out.startClass(new WebProject());
    out.writeClassName();
    out.writeIntVersion(3);
    out.writeUTF("old", "projName", null);
    out.writeInt(0, "auxDataSize");
    out.writeInt(1, "sitesSize");
    out.writeUTF("old.wks", "file", null);
    WebProject read = WebProject.readFrom(new BaseFile(new File(folder.getRoot(), "old.wkj")),
        new DataSerializationInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    assertTrue(read.getSites().hasNext());
  }

  @Test
  public void refreshDropsAPageThatNowAnswers404() throws Exception {
    run("newproject " + base + "index.html -clickdepth=5");
    File about = new File(site, "about.html");
    assertTrue(about.delete());
    try {
      run("refresh");
      Set<String> left = new TreeSet<String>(SCANNED);
      left.remove("about.html");
      assertEquals(left, tree());
    } finally {
      write(about, SITE[3]);
    }
  }

  @Test
  public void theRobotsFileIsReadFromTheSitesPortWhateverTheCaseOfItsDirectives() throws Exception {
    File robots = new File(site, "robots.txt");
    write(robots, "user-agent: *\ndisallow: /about.html\n");
    try {
      run("newproject " + base + "index.html -clickdepth=5");
      assertEquals(List.of("/about.html"),
          Robot.parseRobotsFile(app.getProject().getSites().next(), "Mozilla/4.0", new URL(base + "index.html")));
    } finally {
      robots.delete();
    }
  }

  @Test
  public void localScanKeepsEveryFileAndTheOrphanIsFound() throws Exception {
    run("newproject -local=" + site);
    Set<String> all = new TreeSet<String>(SCANNED);
    all.add("orphan.html");
    assertEquals(all, tree());
    run("setanchor " + new File(site, "index.html").toURI());
    OrphanFinder finder = new OrphanFinder();
    BatchExecutor.doActionPerformed(finder, null); // the tool button, with the project selected
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().endsWith(": " + finder)) {
        thread.join(10000);
      }
    }
    assertEquals("orphan.html  Item is unreachable", report("Orphaned pages"));
    File orphan = new File(site, "orphan.html");
    assertTrue(orphan.delete());
    try {
      run("refresh");
      assertEquals(SCANNED, tree());
    } finally {
      write(orphan, SITE[9]);
    }
  }

  @Test
  public void aLinkCheckArgumentSetsHowALocalSiteTakesItsRootRelativeLinks() throws Exception {
    run("newproject -local=" + site);
    WebSite web = app.getProject().getSites().next();
    BatchExecutor.apply(app.getTool("Check Links"), new AssortedBatch(new Object[] {web}, new Vector<String>(List.of("-site=ignore"))));
    assertEquals(RelativeLinkInfo.Ignore, ((RelativeLinkInfo) web.getSiteData("RelativeLinkInfo")).getSelection());
  }

  @Test
  public void linkCheckReportsTheMissingPageBehindARelativeLink() throws Exception {
    run("newproject " + base + "index.html -clickdepth=5 \"-Check Links\"");
    assertTrue(report("Check Links"), report("Check Links").contains(base + "missing.html"));
    String html = report("Check Links", "-html");
    assertTrue(html, html.contains("Message</b>: Not found: 404: " + base + "missing.html"));
    File dir = new File(folder.getRoot(), "generated");
    run("generatereport " + dir);
    String index = new String(Files.readAllBytes(new File(dir, "index.html").toPath()), StandardCharsets.UTF_8);
    assertTrue(index, index.contains("Total link related errors</td><td align=right>1<"));
    assertFalse(BatchExecutor.apply(app.getTool("Check Links"), app.getProject()));
    assertTrue(report("Check Links"), report("Check Links").contains(base + "missing.html"));
    assertFalse(BatchExecutor.apply(app.getTool("Check Links"), new URLUsable(new URL(base + "index.html"))));
    assertFalse(BatchExecutor.apply(app.getTool("Check Links"), new FileUsable(new File(site, "index.html"))));
    FunctionalTestingTool analysis = new FunctionalTestingTool();
    analysis.setDefaults();
    BatchExecutor.prepareAndApply(analysis, app.getProject());
    String found = report(analysis.getName());
    assertTrue(found, found.contains("Not found: 404: " + base + "missing.html"));
  }

  @Test
  public void publishToADirectoryAndByFtpThenSynchronizeAndScanTheFtpCopy() throws Exception {
    run("newproject " + base + "index.html -clickdepth=5");
    TargetLocation target = app.getProject().getSites().next().getTarget();
    File copy = folder.newFolder("copy");
    target.setLocalDirectory(copy.getPath());
    run("publish");
    assertTrue(new File(copy, "img/logo.gif").isFile());
    new File(copy, "about.html").delete();
    run("synchronize");
    assertEquals("about.html  Missing at the target", report("Out of sync items"));

    String python = new File("/usr/bin/python3").exists() ? "/usr/bin/python3" : "python3";
    Assume.assumeTrue("python3-pyftpdlib", new ProcessBuilder(python, "-c", "import pyftpdlib").start().waitFor() == 0);
    File ftpRoot = folder.newFolder("ftp");
    int port = freePort();
    Process ftp = new ProcessBuilder(python, "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", "" + port, "-w",
        "-d", ftpRoot.getPath(), "-u", "u", "-P", "p").redirectErrorStream(true)
        .redirectOutput(new File(folder.getRoot(), "ftp.log")).start();
    try {
      for (int i = 0; i < 100 && !listens(port); i++) {
        Thread.sleep(100);
      }
      target.setLocalDirectory(null);
      target.setFTPHost("127.0.0.1:" + port);
      target.setFTPUser("u");
      target.setFTPPassword("p");
      target.setFTPDirectory("/www");
      run("publish");
      assertTrue(new File(ftpRoot, "www/img/logo.gif").isFile());
      new File(ftpRoot, "www/style.css").delete();
      run("synchronize");
      assertEquals("style.css  Missing at the target", report("Out of sync items"));
      run("newproject ftp://127.0.0.1:" + port + " -ftpuser=u -ftppass=p -ftppath=/www");
      Set<String> copied = new TreeSet<String>(SCANNED);
      copied.remove("style.css");
      assertEquals(copied, tree());
    } finally {
      ftp.destroy();
      ftp.waitFor(5, TimeUnit.SECONDS);
    }
  }

  @Test
  public void synchronizeReportsAChangedAnAddedAndADeletedTargetFile() throws Exception {
    run("newproject " + base + "index.html -clickdepth=5");
    File copy = folder.newFolder("changed");
    app.getProject().getSites().next().getTarget().setLocalDirectory(copy.getPath());
    run("publish");
    write(new File(copy, "contact.html"), "<html><body>changed</body></html>");
    write(new File(copy, "img/added.gif"), "GIF89a");
    assertTrue(new File(copy, "about.html").delete());
    run("synchronize");
    assertEquals("about.html  Missing at the target\nadded.gif  Item occurs only on the target\ncontact.html  Different",
        report("Out of sync items"));
  }

  @Test
  public void serverLogPathsAreWalkedAndTheirImagesChecked() throws Exception {
    run("newproject " + base + "index.html -clickdepth=5");
    File log = new File(folder.getRoot(), "access.log");
    write(log, hit(1, "index.html", "-") + hit(1, "about.html", "index.html") + hit(1, "products.html", "about.html")
        + hit(2, "index.html", "-") + hit(2, "contact.html", "index.html"));
    AnalyzeServerLogTool analyzer = new AnalyzeServerLogTool();
    Field askRange = AnalyzeServerLogTool.class.getDeclaredField("askRange");
    askRange.setAccessible(true);
    askRange.setBoolean(analyzer, false);
    assertTrue(BatchExecutor.apply(analyzer, new FileUsable(log)));
    int paths = 0;
    for (Iterator<BrowserItem> it = app.getProject().getPaths().getLeaves(); it.hasNext(); it.next()) {
      paths++;
    }
    assertEquals(2, paths);

    ImageVerifier images = app.getProject().getPaths().getRoots().next().getImageVerifier(true);
    images.addImageControl(new ImageCriteria(-1, "", "", "/img/logo.gif", null));
    images.addImageControl(new ImageCriteria(-1, "", "", "/img/none.gif", null));
    File products = new File(site, "products.html");
    products.renameTo(new File(site, "products.bak"));
    try {
      BatchExecutor.apply(new TestPathTool(), app.getProject().getPaths());
    } finally {
      new File(site, "products.bak").renameTo(products);
    }
    String report = report("Test functionality");
    assertTrue(report, report.contains("Image error: /img/none.gif") && !report.contains("logo.gif"));
    assertTrue(report, report.contains("products.html"));
  }

  @Test
  public void aServerLogWithTheVirtualHostAfterTheClientAddressIsRead() throws Exception {
    run("newproject " + base + "index.html -clickdepth=5");
    File log = new File(folder.getRoot(), "vhost.log");
    write(log, (hit(1, "index.html", "-") + hit(1, "about.html", "index.html")).replace(" - - [", " www.example.com - - ["));
    AnalyzeServerLogTool analyzer = new AnalyzeServerLogTool();
    Field askRange = AnalyzeServerLogTool.class.getDeclaredField("askRange");
    askRange.setAccessible(true);
    askRange.setBoolean(analyzer, false);
    assertTrue(BatchExecutor.apply(analyzer, new FileUsable(log)));
    assertTrue(app.getProject().getPaths().getRoots().hasNext());
  }

  @Test
  public void pathsAreCreatedFromAPageAndARecordedFormIsWalkedWithItsValues() throws Exception {
    run("newproject " + base + "index.html -clickdepth=5");
    WebSite web = app.getProject().getSites().next();
    new PathCreator(app.getProject(), web, "about.html").createPathsExpandAutomatically(2, false);
    Set<String> leaves = new TreeSet<String>();
    for (Iterator<BrowserItem> it = app.getProject().getPaths().getLeaves(); it.hasNext();) {
      leaves.add(it.next().toString());
    }
    assertEquals(Set.of("a", "c", "m", "p"), leaves);
    File page = new File(site, "form.html");
    write(page, "<html><body><form action=\"/submit\" method=\"post\"><input type=\"text\" name=\"user\""
        + " value=\"bob\"><select name=\"color\"><option>red</option><option value=\"b\">Blue</option></select>"
        + "<input type=\"checkbox\" name=\"gift\"><input type=\"checkbox\" name=\"news\" value=\"n\" checked>"
        + "<input type=\"submit\" value=\"Send\"></form></body></html>");
    try {
      new PathCreator(app.getProject(), web, "form.html").createPathsSinglePageOnly();
      BrowserItem step = app.getProject().getPaths().elementAt(1);
      Form order = ((SignedFormData) step.getFormList().iterator().next()).getFormIterator().next();
      String body = "user=alice&color=b&gift=on";
      PathUtil.visitPath(PathUtil.processForm(step, order, base + "submit", body, null, false), false);
      assertEquals(body, posted);
    } finally {
      page.delete();
    }
  }

  @Test
  public void aScanRecordsThePageFormsAndPushFormsSubmitsThem() throws Exception {
    File page = new File(site, "order.html");
    write(page, ORDER);
    try {
      run("newproject " + base + "order.html -pushforms");
      assertTrue(requested.toString(), requested.contains("/submit-order?loaf=wheat&count=3"));
      Method pages = FormWizard.class.getDeclaredMethod("getPagesWithForms", WebProject.class);
      pages.setAccessible(true);
      Vector<?> listed = (Vector<?>) pages.invoke(null, app.getProject());
      assertEquals(1, listed.size());
      assertEquals(base + "submit-order",
          ((FormData) ((WebItem) listed.get(0)).getData(WebItem.FORMDATA)).getForm(0).getAction());
    } finally {
      page.delete();
    }
  }

  @Test
  public void aRecordedGetFormInAPathIsSubmittedWithItsValues() throws Exception {
    File page = new File(site, "order.html");
    write(page, ORDER);
    try {
      run("newproject " + base + "order.html");
      new PathCreator(app.getProject(), app.getProject().getSites().next(), "order.html").createPathsSinglePageOnly();
      BrowserItem step = app.getProject().getPaths().elementAt(0);
      Form order = ((SignedFormData) step.getFormList().iterator().next()).getFormIterator().next();
      PathUtil.visitPath(PathUtil.processForm(step, order, base + "submit-order?loaf=rye&count=2", null, null, false), false);
      assertTrue(requested.toString(), requested.contains("/submit-order?loaf=rye&count=2"));
    } finally {
      page.delete();
    }
  }

  @Test
  public void aReplayedPathSendsTheRecordedQueryAndBodyAsRecorded() throws Exception {
    File page = new File(site, "order.html");
    write(page, ORDER.replace("</body>", "<form action=\"submit\" method=\"post\"><input type=\"text\" name=\"who\">"
        + "<input type=\"hidden\" name=\"topic\" value=\"roses\"></form></body>"));
    try {
      run("newproject " + base + "order.html");
      new PathCreator(app.getProject(), app.getProject().getSites().next(), "order.html").createPathsSinglePageOnly();
      BrowserItem step = app.getProject().getPaths().elementAt(0);
      Iterator<Form> forms = ((SignedFormData) step.getFormList().iterator().next()).getFormIterator();
      String query = "loaf=bob%40example.org&count=4+%2B1%25", body = "who=Bob+Lee%2B%40&topic=roses";
      PathUtil.visitPath(PathUtil.processForm(step, forms.next(), base + "submit-order?" + query, null, null, false), false);
      PathUtil.visitPath(PathUtil.processForm(step, forms.next(), base + "submit", body, null, false), false);
      assertTrue(requested.toString(), requested.contains("/submit-order?" + query));
      assertEquals(body, posted);
    } finally {
      page.delete();
    }
  }

  @Test
  public void oneMonkeyWalksTheSiteAndReportsWhatItVisited() throws Exception {
    run("newproject " + base + "index.html -clickdepth=5");
    MonkeyInfo info = MonkeyPlugIn.getInfo(app.getProject());
    MachineProfile machine = new MachineProfile();
    machine.setName("localhost");
    machine.setPort(0);
    info.addMachineProfile(machine);
    info.createDefaultScenarios();
    MonkeyProfile user = new MonkeyProfile();
    user.setName("Default");
    user.setDelay(10);
    user.setMaxSteps(5);
    info.addProfile(user);
    Scenario scenario = (Scenario) info.getScenarios().get(0);
    scenario.reset(info);
    MachineManager manager = info.run(scenario, null, -1L);
    Thread.sleep(4000);
    manager.stop();
    for (int i = 0; i < 50 && !manager.isDone(); i++) {
      Thread.sleep(100);
    }
    Set<String> visited = new TreeSet<String>();
    for (PreparedPageReport page : manager.getMonkeyReport().getPreparedReports("Default", "localhost", 0, false, 0)) {
      visited.add(page.getName().substring(base.length()));
    }
    // over a few runs the monkey follows every link of the start page, not only its last one (a missing page)
    assertTrue(visited.toString(), visited.containsAll(Set.of("index.html", "about.html", "products.html", "contact.html")));
  }

  /** The monkey's test servlet answers a METHOD it has no handler for as a failure, without its stack trace. */
  @Test
  public void theMonkeyServletAnswersAnUnknownMethodAsAFailureWithoutItsTrace() throws Exception {
    StringWriter body = new StringWriter();
    int[] status = {200};
    HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> m.getName().equals("getParameter") ? "nosuch" : null);
    HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> {
          status[0] = m.getName().equals("setStatus") ? (Integer) a[0] : status[0];
          return m.getName().equals("getWriter") ? new PrintWriter(body) : null;
        });
    new MonkeyServlet().doGet(req, res);
    assertFalse(body.toString(), body.toString().contains("MonkeyServlet"));
    assertEquals(500, status[0]);
  }

  @Test
  public void pdfSpellingReportsTheMisspelledWordsOfAServedPdf() throws Exception {
    File pdf = new File(site, "menu.pdf");
    try (PDDocument document = new PDDocument()) {
      PDPage page = new PDPage();
      document.addPage(page);
      try (PDPageContentStream text = new PDPageContentStream(document, page)) {
        text.beginText();
        text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
        text.newLineAtOffset(50, 700);
        text.showText("We bake frech bread and delicius cakes every morning.");
        text.endText();
      }
      document.save(pdf);
    }
    SpellTool spelling = (SpellTool) app.getTool("Check Spelling");
    spelling.setCheckPDF(true);
    try {
      BatchExecutor.apply(spelling, new URLUsable(new URL(base + "menu.pdf")));
    } finally {
      spelling.setCheckPDF(false);
      pdf.delete();
    }
    String found = report("Check Spelling");
    assertTrue(found, found.contains("delicius") && found.contains("frech") && !found.contains("bread"));
  }

  @Test
  public void aVBScriptRuleMadeFromASampleReportsEmbeddedVBScript() throws Exception {
    AutoCreationContext context = DictionaryServer.getDictionaryServer().getDictionary("VBScript")
        .createAutoCreationContext();
    context.setSample("MsgBox \"Welcome\"");
    context.createRule();
    wizard.rule.Rule rule = context.getRule();
    NodeComponent msgBox = (NodeComponent) rule.getRuleFragment().getChildren().nextElement();
    OutputComponent output = new OutputComponent(msgBox);
    output.setBody("Message box in a page");
    msgBox.add(output);
    File file = new File(folder.getRoot(), "MsgBox.rule");
    rule.setFile(file);
    rule.save();
    run("createenforcer " + file);
    File page = new File(site, "team.html");
    write(page, "<html><head><script language=\"VBScript\">\nSub Greet\n  ' no MsgBox here\n"
        + "  If IsEmpty(x) Then MsgBox(\"Hi\")\nEnd Sub\n</script></head><body>Team</body></html>");
    try {
      run("newproject " + base + "team.html");
      BatchExecutor.apply(app.getTool("MsgBox.rule"), app.getProject());
    } finally {
      page.delete();
    }
    assertEquals("team.html  4  V  Message box in a page", report("MsgBox.rule"));
  }

  @Test
  public void searchShowsEachMatchAgainstItsPageAndInNotFoundModeTheMissingTerms() throws Exception {
    File a = new File(site, "a.html");
    File b = new File(site, "b.html");
    write(a, "<html><body>Our garden is green.\nAsk Ann about the garden.</body></html>");
    write(b, "<html><body>Nothing here.</body></html>");
    SearchTool search = (SearchTool) app.getTool("Search");
    search.setSearchTerms(List.of("garden", "Ann")); // terms without messages of their own
    try {
      assertFalse(BatchExecutor.apply(search, new URLUsable(new URL(base + "a.html"))));
      String page = base + "a.html  ";
      assertEquals(page + "1  Found: garden\n" + page + "2  Found: Ann\n" + page + "2  Found: garden", report("Search"));
      assertTrue(BatchExecutor.apply(search, new FileUsable(b)));
      assertEquals("", report("Search"));
      run("newproject " + base + "a.html");
      assertFalse(BatchExecutor.apply(search, app.getProject()));
      assertEquals("a.html  1  Found: garden\na.html  2  Found: Ann\na.html  2  Found: garden", report("Search"));
      search.setSucceedWhenFound(true);
      assertFalse(BatchExecutor.apply(search, new FileUsable(b)));
      assertEquals(b + "  Search string not found", report("Search"));
    } finally {
      search.setSucceedWhenFound(false);
      a.delete();
      b.delete();
    }
  }

  @Test
  public void aRestrictionIsFoundAfterTwoDirectoryWildcards() {
    ScanningOptions options = new ScanningOptions();
    options.addRestriction(base + "a/*", true);
    options.addRestriction(base + "b/*", true);
    options.addRestriction(base + "c", true);
    assertTrue(options.containsRestriction(base + "c"));
  }

  @Test
  public void aTextReportKeepsTheColumnsOfARowWithAnEmptyCell() {
    StringWriter out = new StringWriter();
    TableResultWindow.write(out, new DefaultTableModel(new Object[][] {{null, "b"}}, new Object[] {"x", "y"}));
    assertEquals("    b  " + System.lineSeparator(), out.toString());
  }

  @Test
  public void aCookieOfTheSameNameAndPathFromAnotherSiteIsKept() {
    CookieJar jar = new CookieJar();
    jar.addCookie(new Cookie("id", "1", "a.test", "/a/b"));
    jar.addCookie(new Cookie("id", "2", "b.test", "/a"));
    jar.addCookie(new Cookie("id", "3", "a.test", "/a"));
    assertEquals(3, jar.size());
  }

  /** A scan leaves alone a lock on the shared HTML cache that another loader holds. */
  @Test
  public void aScanKeepsTheHtmlCacheLockAnotherLoaderHolds() throws Exception {
    Field locked = Cache.class.getDeclaredField("locked");
    locked.setAccessible(true);
    WebSite.htmlCache.lock();
    try {
      run("newproject " + base + "index.html -clickdepth=5");
      assertEquals(1, locked.getInt(WebSite.htmlCache));
    } finally {
      WebSite.htmlCache.unlock();
    }
  }

  /** A HEAD request through a site reaches the server as HEAD and gives the page's status. */
  @Test(timeout = 60000)
  public void aHeadRequestThroughASiteGivesThePagesStatus() throws Exception {
    String[] method = {null};
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      method[0] = exchange.getRequestMethod();
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
    try {
      URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/index.html");
      run("newproject " + url);
      assertEquals(200, app.getProject().getSites().next().openURLHead(url).getResponseCode());
      assertEquals("HEAD", method[0]);
    } finally {
      server.stop(0);
    }
  }

  /** An image URL that turns out to be a page has its connection closed before the page is scanned. */
  @Test(timeout = 60000)
  public void anImageUrlThatIsAPageHasItsConnectionClosed() throws Exception {
    try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
      URL url = new URL("http://127.0.0.1:" + listener.getLocalPort() + "/a.html");
      Thread append = new Thread(() -> ImageAppender.append(null, new Vector<Object>(), url, null, null));
      append.setDaemon(true);
      append.start();
      try (Socket first = listener.accept()) {
        first.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Type: text/html\r\n\r\n"
            .getBytes(StandardCharsets.US_ASCII));
        first.setSoTimeout(5000);
        while (first.getInputStream().read() != -1) {
          // the request, then the end of the stream once the client closes
        }
      }
    }
  }

  /** A proxy that keeps refusing the stored proxy credentials gets them once, and its refusal is returned. */
  @Test(timeout = 60000)
  public void aProxyThatRefusesTheStoredCredentialsIsAskedOnceMore() throws Exception {
    int[] requests = {0};
    HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    proxy.createContext("/", exchange -> {
      requests[0]++;
      exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
      exchange.sendResponseHeaders(407, -1);
      exchange.close();
    });
    proxy.start();
    ProxySpecifics specifics = new ProxySpecifics();
    specifics.setUseProxyAuthentication(true);
    specifics.setProxyUserId("user");
    specifics.setProxyPassword("wrong");
    ProxySpecificsProvider provider = AppProxySpecificsProvider.getProvider();
    AppProxySpecificsProvider.setProvider(() -> specifics);
    try {
      URL url = new URL("http://127.0.0.1:" + proxy.getAddress().getPort() + "/");
      URLOpener opener = (URLOpener) Proxy.newProxyInstance(getClass().getClassLoader(),
          new Class<?>[] {URLOpener.class}, (p, m, a) -> null);
      URLConnectionHandle handle = RealmPasswordAuthenticator.authenticate(opener, null, URLUtil.openConnection(url), url, null);
      assertEquals(407, handle.getResponseCode());
      assertEquals(2, requests[0]);
    } finally {
      AppProxySpecificsProvider.setProvider(provider);
      app.getWebtoolPreferences().getDefaultRequestProperties().remove("Proxy-Authorization");
      proxy.stop(0);
    }
  }

  private static String hit(int client, String page, String from) {
    return "127.0.0." + client + " - - [18/Dec/2026:10:0" + client + ":00 +0000] \"GET /" + page + " HTTP/1.1\" 200 100 \""
        + ("-".equals(from) ? from : base + from) + "\" \"Mozilla/5.0\"\n";
  }

  private static void run(String command) {
    assertTrue(command, app.execute(command));
  }

  /** The site tree of the open project, as paths below its root. */
  private static Set<String> tree() {
    Set<String> names = new TreeSet<String>();
    for (Enumeration<StaticItem> e = app.getProject().getSites().next().allElements(); e.hasMoreElements();) {
      StaticItem item = e.nextElement();
      names.add(item.getRelativePath());
    }
    return names;
  }

  /** The text of a result window, as savereport writes it. */
  private static String report(String window) throws Exception {
    return report(window, "-text");
  }

  private static String report(String window, String format) throws Exception {
    File file = new File(folder.getRoot(), "report.txt");
    run("savereport \"-" + window + "\" " + format + " " + file);
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
  }

  private static void write(File file, String text) throws Exception {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  private static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  private static boolean listens(int port) {
    try (Socket socket = new Socket("127.0.0.1", port)) {
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
