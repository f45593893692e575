package webtool.loadtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.file.BaseFile;
import com.ellelia.monitor.view.MonitorCanceledException;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.api.Engine;
import com.ellelia.simulator.component.archive.ComponentArchiveLocation;
import com.ellelia.simulator.component.archive.ComponentFactory;
import com.ellelia.simulator.component.view.ComponentDeploymentProgress;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.MergedInstanceOutput;
import com.ellelia.simulator.output.MergedOutput;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.util.GraphPoint;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import org.junit.Test;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolAppStartTest;
import webtool.app.WebtoolConstants;
import webtool.html.statistics.HTMLStatistics;
import webtool.loadtest.sim.LoadTestSnapshot;
import webtool.loadtest.sim.checks.UrlClient;
import webtool.loadtest.sim.output.HSQLDBSource;
import webtool.loadtest.sim.output.LoadTestOutputSchema;
import webtool.loadtest.sim.component.soatest.SoatestTestSuiteEventSequence;
import webtool.loadtest.sim.qos.metric.MonitorMetric;
import webtool.loadtest.sim.report.LoadTestReportExporter;
import webtool.loadtest.sim.report.XMLSimulationOutput;
import webtool.loadtest.sim.util.LightHTTPClient;
import webtool.loadtest.sim.view.CombinedProgressView;
import webtool.loadtest.sim.view.CompactPointAverageControl;
import webtool.loadtest.sim.view.ExtendedControlsOptions;
import webtool.loadtest.sim.view.LoadTestViewConfig;
import webtool.monkey.DetailedReportEntry;
import webtool.monkey.MonkeyPlugIn;
import webtool.monkey.Scenario;
import webtool.project.WebProject;
import webtool.report.loadtest.SOAPRPCToolTestReport;
import webtool.report.loadtest.TestSuiteReportCreator;
import webtool.test.TestSuite;
import webtool.test.ToolTest;
import webtool.tool.InputUsable;
import webtool.tool.WebtoolInputAdaptor;

/**
 * Load testing from the loadtest script command, behind the licence check, in a JVM of
 * its own: a project's tests fetch two pages served on 127.0.0.1 for a few seconds with the one
 * virtual user the missing licence allows, and the reports count the hits the server saw; then
 * the virtual user walks the pages of a scanned site with the default scenario the command gives
 * the project. More users than allowed, or an unknown scenario, give the code's own messages.
 */
public class LoadTestCommandTest {

  @Test
  public void loadtestCommandRunsWithinTheLicenceAndReportsTheRun() throws Exception {
    File dir = new File("target/loadtest-command").getAbsoluteFile();
    dir.mkdirs();
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    WebtoolAppStartTest.runJava(output, 120, "-Duser.home=" + dir, "-Dload.test.duration.sec=3",
        LoadTestCommandTest.class.getName(), dir.getPath());
    String text = output.toString();

    String xml = new String(Files.readAllBytes(new File(dir, "r.xml").toPath()), "UTF-8");
    for (String page : new String[] {"a.html", "b.html"}) {
      int served = Integer.parseInt(text.replaceAll("(?s).*SERVED /" + page + "=(\\d+).*", "$1"));
      assertTrue("one virtual user passes the suite again and again: " + text, served > 1);
      Pattern counted = Pattern.compile("run-count=\"" + served
          + "\" success-rate=\"100\" test-index=\"\\d+\" test-name=\"GET " + page);
      assertTrue(xml, counted.matcher(xml).find());
      assertTrue(text, counted.matcher(text.substring(text.indexOf("RPT "))).find());
    }
    String html = new String(Files.readAllBytes(new File(dir, "html/index.html").toPath()), "UTF-8");
    assertTrue(html, html.contains("GET b.html"));
    assertTrue(text, text.contains(WebtoolConstants.get("you.have.license.compound", "1", "3")));
    assertTrue(text, text.contains(WebtoolConstants.get("scenario.not.found.compound2", "Nosuch")));

    String vu = new String(Files.readAllBytes(new File(dir, "vu/index.html").toPath()), "UTF-8");
    vu = vu.substring(vu.lastIndexOf("Successful requests")).split("</TABLE>")[0];
    Matcher visited = Pattern.compile("VISITED (\\S+)=(\\d+)").matcher(text);
    int pages = 0;
    for (; visited.find(); pages++) {
      assertTrue(text + vu, vu.contains(visited.group(1) + "</TD>\n<TD ALIGN=RIGHT>" + visited.group(2) + "<"));
    }
    assertTrue(text, pages > 0 && vu.split("<TR").length == pages + 1);
    assertTrue(text, text.contains(WebtoolConstants.get("you.have.license.compound2", "3")));
  }

  /** A cluster output without monitor data (as older reports hold) still gives the test rates. */
  @Test
  public void snapshotWithoutMonitorDataGivesTheTestRates() {
    LoadTestSnapshot snap = new LoadTestSnapshot();
    snap.analyzeOutput(new ClusterOutput());
    snap.applyFilter();
    assertEquals(0f, ((Float) snap.getValues().get("Test Start Rate")).floatValue(), 0f);
  }

  /** The URL load client sends a GET case as GET, and a body as the UTF-8 its content type names. */
  @Test
  public void urlClientSendsTheCaseMethodAndAUtf8Body() throws Exception {
    List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      byte[] body = exchange.getRequestBody().readAllBytes();
      seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + new String(body, "UTF-8"));
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
    try {
      File conf = new File("target/urlclient.xml").getAbsoluteFile();
      Files.write(conf.toPath(), ("<urlClient><baseUrl>http://127.0.0.1:" + server.getAddress().getPort()
          + "</baseUrl><concurrent>false</concurrent><numberOfClients>2</numberOfClients>"
          + "<scenario><test><path>/post</path><body>caf\u00e9</body></test></scenario>"
          + "<scenario><test><path>/get</path><method>GET</method></test></scenario></urlClient>").getBytes("UTF-8"));
      new UrlClient(conf.getPath()).launch();
    } finally {
      server.stop(0);
    }
    assertEquals("[POST /post caf\u00e9, GET /get ]", seen.toString());
  }

  /** In utf mode the body goes out as plain UTF-8 as well, without a length before it. */
  @Test
  public void urlClientInUtfModeSendsThePlainUtf8Body() throws Exception {
    List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      seen.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
    try {
      File conf = new File("target/urlclient-utf.xml").getAbsoluteFile();
      Files.write(conf.toPath(), ("<urlClient><baseUrl>http://127.0.0.1:" + server.getAddress().getPort()
          + "</baseUrl><concurrent>false</concurrent><numberOfClients>1</numberOfClients><utf>true</utf>"
          + "<scenario><test><path>/post</path><body>caf\u00e9</body></test></scenario></urlClient>").getBytes("UTF-8"));
      new UrlClient(conf.getPath()).launch();
    } finally {
      server.stop(0);
    }
    assertEquals("[caf\u00e9]", seen.toString());
  }

  /** After an iteration of two suites that start on the same test, the outer one starts first again. */
  @Test
  public void nestedSuitesStartOuterFirstAgainAfterAnIteration() {
    TestSuite first = new TestSuite("first", null);
    TestSuiteReportCreator outer = new TestSuiteReportCreator("root", 0, "outer", null, null);
    TestSuiteReportCreator inner = new TestSuiteReportCreator("outer", 0, "inner", null, null);
    Map<webtool.test.Test, List<TestSuiteReportCreator>> starters = new HashMap<>();
    starters.put(first, new ArrayList<TestSuiteReportCreator>(List.of(outer, inner)));
    Map<webtool.test.Test, Integer> enders = new HashMap<>();
    enders.put(first, 2);
    Engine engine = (Engine) Proxy.newProxyInstance(Engine.class.getClassLoader(),
        new Class<?>[] {Engine.class}, (proxy, method, args) -> method.getReturnType() == long.class ? 0L : null);
    SoatestTestSuiteEventSequence sequence = new SoatestTestSuiteEventSequence(starters, enders, engine);
    sequence.testStarting(first);
    sequence.testComplete(first, true);
    assertEquals(List.of(outer, inner), starters.get(first));
  }

  /** A monitor's average equal to the threshold at four decimal places passes "==". */
  @Test
  public void monitorMetricTakesAnAverageEqualToTheThresholdAsEqual() {
    MonitorMetric metric = new MonitorMetric();
    metric.setMonitorID("cpu");
    metric.setOperator("==");
    metric.setThreshold(0.57);
    metric.apply((LoadTestOutput) Proxy.newProxyInstance(LoadTestOutput.class.getClassLoader(),
        new Class<?>[] {LoadTestOutput.class}, (proxy, method, args) ->
            "getMonitorOutputs".equals(method.getName()) ? new Vector<Double>(List.of(0.56, 0.58)) : null));
    assertTrue(metric.getDetails(), metric.getStatus());
  }

  /** The XML report lists a profile's suites, one a line, with their whole names. */
  @Test
  public void xmlReportKeepsTheWholeNameOfTheLastSuite() throws Exception {
    List<?> suites = new XMLSimulationOutput(null, null, null, null) {
      @Override
      protected void init(SimulationOutput output, File directory) {
      }

      List<?> lines() {
        return extractLines("a.tst\nb.tst");
      }
    }.lines();
    assertEquals(List.of("a.tst", "b.tst"), suites);
  }

  /** Each call of the HTTP client a load test's user method makes goes to its own URL. */
  @Test
  public void httpClientRequestsTheUrlOfEachCall() throws Exception {
    List<String> paths = new Vector<String>();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      paths.add(exchange.getRequestURI().getPath());
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
    try {
      String url = "URL=http://127.0.0.1:" + server.getAddress().getPort() + "/";
      LightHTTPClient.runOnce(url + "a.html");
      LightHTTPClient.runOnce(url + "b.html");
    } finally {
      server.stop(0);
    }
    assertEquals(List.of("/a.html", "/b.html"), paths);
  }

  @Test
  public void hidingAProfileOrAgentGraphInTheViewConfigHidesIt() {
    LoadTestViewConfig config = new LoadTestViewConfig();
    config.configProfileGraph("profile", true);
    config.configAgentGraph("agent", true);
    assertFalse(config.isProfileGraphVisible("profile"));
    assertFalse(config.isAgentGraphVisible("agent"));
    config.configProfileGraph("profile", false);
    assertTrue(config.isProfileGraphVisible("profile"));
  }

  @Test
  public void usingTheReportValuesRaisesTheLimitBeforeTakingTheValue() {
    ExtendedControlsOptions report = new ExtendedControlsOptions();
    report.setAverageLimit(100);
    report.setAverageValue(50);
    CompactPointAverageControl control = new CompactPointAverageControl(new ExtendedControlsOptions(), report);
    ((JCheckBox) ((JPanel) control.getComponent(0)).getComponent(0)).doClick();
    assertEquals(50, control.getPointAverage());
  }

  @Test
  public void maximumUsersCountsAMachineWhoseGraphStartsLaterAsNone() {
    Scenario scenario = new Scenario("ramp");
    scenario.setUsers("a", new Vector<GraphPoint>(List.of(new GraphPoint(0, 5), new GraphPoint(10, 0))));
    scenario.setUsers("b", new Vector<GraphPoint>(List.of(new GraphPoint(20, 1))));
    assertEquals(5, scenario.getMaxUsers());
  }

  @Test
  public void aHitAnsweredWith404IsNotASuccess() {
    DetailedReportEntry entry = new DetailedReportEntry(5, 0, "http://127.0.0.1/x.html", 10, 404,
        0, 1, 0, 1, 10, 1, 1, new int[] {1}, "localhost", null, 0, 0, 0);
    assertFalse(entry.isSuccess());
  }

  @Test
  public void theMergedOutputOfASoapTestIsStored() throws Exception {
    ProfileOutput profile = new ProfileOutput("1");
    profile.merge(new SOAPRPCToolTestReport("suite", 0, "call", null, null));
    MergedInstanceOutput machine = new MergedInstanceOutput("localhost");
    machine.addProfileOutput(profile);
    MergedOutput merged = new MergedOutput();
    merged.addInstanceOutput(machine);
    HSQLDBSource source = new HSQLDBSource(new File("target").getAbsoluteFile());
    source.setUp();
    LoadTestOutputSchema schema = new LoadTestOutputSchema();
    try {
      schema.setUp(source);
      schema.setMergedOutput(merged);
    } finally {
      source.tearDown();
    }
  }

  @Test
  public void aStandaloneProgressViewIsBuiltWithoutATileConfig() throws Exception {
    SimulatorConfiguration config = new SimulatorConfiguration();
    config.setViewConfig(new LoadTestViewConfig());
    config.setComponentFactory(new ComponentFactory(null));
    config.attemptAddScenario(new com.ellelia.simulator.Scenario("s"));
    Simulator sim = new Simulator(true, null);
    sim.setConfiguration(config);
    CombinedProgressView view = new CombinedProgressView(sim, null);
    view.init(null);
    assertTrue(view.getFilterView() != null);
  }

  @Test(expected = MonitorCanceledException.class)
  public void aCanceledComponentDeploymentGivesNoDeployment() throws Exception {
    File jar = new File("target/canceled-component.jar").getAbsoluteFile();
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    manifest.getMainAttributes().putValue("Runnable-Class", "x.Runnable");
    new JarOutputStream(new FileOutputStream(jar), manifest).close();
    ComponentArchiveLocation location = new ComponentArchiveLocation();
    location.setJarFilePath(jar);
    new ComponentDeploymentProgress(null) {{ actionCanceled = true; }}
        .deployArchive(location, null, false, false);
  }

  /**
   * The run in the JVM of its own: the program built as an embedding host builds it, then the
   * script commands, and what the server saw.
   */
  public static void main(String[] args) throws Exception {
    Map<String, Integer> served = new ConcurrentSkipListMap<String, Integer>();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      served.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
      byte[] page = "<html><body><a href=\"a.html\">a</a></body></html>".getBytes("UTF-8");
      exchange.getResponseHeaders().add("Content-Type", "text/html");
      exchange.sendResponseHeaders(200, page.length);
      exchange.getResponseBody().write(page);
      exchange.close();
    });
    server.start();
    WebtoolApp app = new WebtoolApp(new String[] {"-config", "config/site-testing.xml", "-cmd"}, true, true);
    TestSuite suite = new TestSuite("pages", null);
    for (String page : new String[] {"a.html", "b.html"}) {
      ToolTest test = new ToolTest(new HTMLStatistics(), suite);
      test.setName("GET " + page);
      URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/" + page);
      test.setInput(new InputUsable(new WebtoolInputAdaptor(url)));
      suite.addTest(test);
    }
    WebProject project = new WebProject();
    project.setTests(suite);
    app.openProject(project, false);
    String dir = args[0];
    app.execute("loadtest -tests -report " + dir + "/r.rpt -xml " + dir + "/r.xml -html " + dir
        + "/html \"Steady load\"");
    app.execute("loadtest -tests -vus 3 \"Steady load\"");
    app.execute("loadtest -tests Nosuch");
    print("SERVED", served);
    app.execute("newproject http://127.0.0.1:" + server.getAddress().getPort() + "/index.html -clickdepth=5");
    app.execute("loadtest Nosuch");
    Scenario scenario = MonkeyPlugIn.getInfo(app.getProject()).getScenario("Steady load");
    scenario.setDuration(3);
    served.clear();
    app.execute("loadtest -report " + dir + "/vu.rpt -html " + dir + "/vu \"Steady load\"");
    print("VISITED", served);
    scenario.setUsers("localhost", new Vector<GraphPoint>(List.of(new GraphPoint(0, 3))));
    app.execute("loadtest \"Steady load\"");
    server.stop(0);
    StringWriter rpt = new StringWriter();
    new LoadTestReportExporter().exportXML(rpt,
        SimulationOutput.readFromFile(new BaseFile(new File(dir, "r.rpt")), new Hashtable<Object, Object>()));
    System.out.println("RPT " + rpt);
    System.exit(0);
  }

  private static void print(String label, Map<String, Integer> served) {
    for (Map.Entry<String, Integer> e : served.entrySet()) {
      System.out.println(label + " " + e.getKey() + "=" + e.getValue());
    }
    served.clear();
  }
}
