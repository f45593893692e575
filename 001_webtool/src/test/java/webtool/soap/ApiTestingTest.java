package webtool.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelia.data.CSVDataSourceImpl;
import com.ellelia.data.ControlKey;
import com.ellelia.data.DataSource;
import com.ellelia.data.ToolControlDataSourceUser;
import com.ellelia.proxy.AppProxySpecificsProvider;
import com.ellelia.proxy.ProxySpecifics;
import com.ellelia.proxy.ProxySpecificsProvider;
import com.ellelia.tool.OutputProviderUtil;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.Logger;
import com.ellelia.util.RelativeLocation;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLSocket;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.apache.ws.security.WSConstants;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import webtool.app.CommandInvoker;
import webtool.app.CommandLineProcessor;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolAppStartTest;
import webtool.app.WebtoolConstants;
import webtool.app.update.UpdatePreferences;
import webtool.assertion.xml.ValueAssertion;
import webtool.data.NameValuePair;
import webtool.data.NameValueProperties;
import webtool.data.NameValuePropertiesLiteral;
import webtool.diff.DiffTool;
import webtool.diff.MultiXMLDiffer;
import webtool.diff.SoapDiffInterface;
import webtool.environment.Environment;
import webtool.environment.EnvironmentConfiguration;
import webtool.environment.EnvironmentVariable;
import webtool.messaging.JNDIProperties;
import webtool.messaging.Protocol;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.proxy.AggregateEventHandler;
import webtool.proxy.ConnectionController;
import webtool.proxy.HTTPMessageFactory;
import webtool.proxy.ProxySessionListener;
import webtool.proxy.ServerConnectionProperties;
import webtool.proxy.ServerConnectionSocketFactory;
import webtool.security.KeyStoreData;
import webtool.security.SSLUtil;
import webtool.test.TestExecutionListener;
import webtool.test.TestExecutor;
import webtool.test.TestPlugIn;
import webtool.test.TestSuite;
import webtool.test.TestSummary;
import webtool.test.cli.RunTestUtil;
import webtool.test.ToolTest;
import webtool.test.wizard.AbstractMonitoringState;
import webtool.test.wizard.AbstractTrafficState;
import webtool.test.wizard.CreateFromUDDIOptions;
import webtool.test.wizard.CreateFromWadlOptions;
import webtool.test.wizard.CreateFromWsdlOptions;
import webtool.test.wizard.CreateFromWsilOptions;
import webtool.test.wizard.ImportFromTrafficFileOptions;
import webtool.test.wizard.TestSuiteWizardModel;
import webtool.test.wizard.http.HTTPProxySettings;
import webtool.test.wizard.http.HTTPSourceState;
import webtool.test.wizard.output.ParameterRegressionWizard;
import webtool.test.wizard.output.ToolTestValidationWizardContext;
import webtool.tool.IErrorOutputBatchContext;
import webtool.tool.InputUsable;
import webtool.traffic.TrafficViewer;
import webtool.xml.assertion.XMLAssertionTool;
import webtool.xml.builder.XMLBuilder;
import webtool.xml.encryption.SecurityProvider;
import webtool.xml.encryption.WSSecurityOptions;
import webtool.xml.signature.Signer;
import webtool.xml.signature.SignerAlgorithm;
import webtool.xml.signature.Verifier;

/**
 * The API-testing side, behind the licence check: the program is built from
 * the API-testing configuration as an embedding host builds it, which loads the plug-in; a
 * two-operation WSDL and its SOAP endpoint are served on 127.0.0.1, and a UDDI inquiry endpoint
 * where a test needs one.
 */
public class ApiTestingTest {

  private static final String ENV = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
      + "<soap:Header/><soap:Body><add xmlns=\"urn:calc\"><a>3</a></add></soap:Body></soap:Envelope>";
  private static final String BPEL = "<process name='P' targetNamespace='urn:p' xmlns:tns='urn:calc'"
      + " xmlns='http://docs.oasis-open.org/wsbpel/2.0/process/executable'><partnerLinks><partnerLink name='c'"
      + " partnerLinkType='tns:LT' myRole='r'/></partnerLinks><receive partnerLink='c' operation='add'/></process>";
  private static HttpServer server;
  private static String base;
  private static final List<String> posted = new Vector<String>();
  private static String userHome;

  @BeforeClass
  public static void startServerAndProgram() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    base = "http://127.0.0.1:" + server.getAddress().getPort();
    server.createContext("/", ex -> {
      byte[] body = ex.getRequestBody().readAllBytes();
      String text;
      if (ex.getRequestURI().getPath().endsWith(".wadl")) {
        text = "<application xmlns='http://wadl.dev.java.net/2009/02' xmlns:c='urn:calc'><resources base='" + base
            + "/'><resource path='calc'><method name='GET'><request><param name='a' style='query' default='3'/>"
            + "</request></method><method name='POST'><request><representation element='c:add'/></request></method>"
            + "</resource></resources></application>";
      } else if (ex.getRequestURI().getPath().endsWith(".bpel")) {
        text = BPEL;
      } else if ("GET".equals(ex.getRequestMethod())) {
        text = wsdl(base, !ex.getRequestURI().getPath().contains("broken"));
      } else {
        posted.add(ex.getRequestHeaders().getFirst("SOAPAction") + new String(body, StandardCharsets.UTF_8));
        text = ENV.replace("add", "result");
      }
      byte[] out = text.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().add("Content-Type", "text/xml");
      ex.sendResponseHeaders(200, out.length);
      ex.getResponseBody().write(out);
      ex.close();
    });
    server.start();
    userHome = System.setProperty("user.home", new File("target/api-home").getAbsolutePath());
    new WebtoolApp(new String[] {"-config", "config/api-testing.xml", "-cmd"}, true, true);
  }

  @AfterClass
  public static void stopServer() {
    server.stop(0);
    System.setProperty("user.home", userHome);
    TrafficViewer.runInCommandLine = false;
  }

  /** A WSDL of two operations, add and sub, served at base + "/calc"; invalid without a port type name. */
  public static String wsdl(String base, boolean valid) {
    StringBuilder ops = new StringBuilder();
    StringBuilder binding = new StringBuilder();
    for (String op : new String[] {"add", "sub"}) {
      ops.append("<operation name='" + op + "'><input message='tns:in'/></operation>");
      binding.append("<operation name='" + op + "'><soap:operation soapAction='urn:" + op + "'/>"
          + "<input><soap:body use='literal'/></input></operation>");
    }
    return "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
        + " xmlns:tns='urn:calc' targetNamespace='urn:calc'><message name='in'><part name='p' type='tns:t'/></message>"
        + "<portType" + (valid ? " name='PT'" : "") + ">" + ops + "</portType>"
        + "<binding name='B' type='tns:PT'><soap:binding style='rpc' transport='http://schemas.xmlsoap.org/soap/http'/>"
        + binding + "</binding><service name='S'><port name='P' binding='tns:B'><soap:address location='"
        + base + "/calc'/></port></service></definitions>";
  }

  private static TestSummary run(TestSuite suite) throws Exception {
    TestSummary[] done = new TestSummary[1];
    Vector<TestExecutionListener> listeners = new Vector<TestExecutionListener>();
    listeners.add((TestExecutionListener) Proxy.newProxyInstance(TestExecutionListener.class.getClassLoader(),
        new Class<?>[] {TestExecutionListener.class}, (proxy, method, args) -> {
          if (method.getName().equals("testExecutionDone")) {
            done[0] = (TestSummary) args[0];
          }
          return method.getReturnType() == boolean.class ? (Object) (method.getName().equals("isFinished") == (done[0] != null)) : null;
        }));
    TestExecutor.run(suite, null, null, null, true, listeners);
    return done[0];
  }

  private static XMLAssertionTool assertor(String xpath, String expected) {
    XMLAssertionTool assertor = new XMLAssertionTool();
    ValueAssertion value = new ValueAssertion();
    value.setXPath(xpath);
    value.setValue(expected);
    assertor.addAssertion(value);
    return assertor;
  }

  @Test
  public void runWsdlTestValidatesTheServedWsdlAndReportsIt() throws Exception {
    TestPlugIn plugIn = (TestPlugIn) WebtoolApp.getWebtoolApp().getFeature(TestPlugIn.class.getName());
    for (String name : new String[] {"good", "broken"}) {
      File report = new File("target/wsdl-" + name + ".xml");
      plugIn.runStaticTests(base + "/" + name + "?wsdl", new ArrayList<String>(
          Arrays.asList("-reportXML", report.getAbsolutePath())), CommandLineProcessor.NL_WSDL_TEST);
      String xml = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
      assertTrue(xml, xml.contains("testsRan=\"1\" testsFailed=\"" + (name.equals("good") ? 0 : 1) + "\""));
    }
    Logger logger = AppLogger.getLogger();
    List<Object> shown = new Vector<Object>();
    AppLogger.setLogger(showingTo(shown));
    try {
      plugIn.runStaticTests("http://127.0.0.1:1/x.wsdl", new ArrayList<String>(), CommandLineProcessor.NL_WSDL_TEST);
    } finally {
      AppLogger.setLogger(logger);
    }
    assertEquals("[URL, http://127.0.0.1:1/x.wsdl, is not accessible.]", shown.toString());
  }

  @Test
  public void runBpelTestValidatesTheProcessAndItsImportedWsdl() throws Exception {
    TestPlugIn plugIn = (TestPlugIn) WebtoolApp.getWebtoolApp().getFeature(TestPlugIn.class.getName());
    File report = new File("target/bpel.xml");
    plugIn.runStaticTests(base + "/p.bpel", new ArrayList<String>(Arrays.asList("-imports", base + "/good?wsdl",
        "-reportXML", report.getAbsolutePath())), CommandLineProcessor.NL_BPEL_TEST);
    String xml = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
    assertTrue(xml, xml.contains("testsRan=\"2\" testsFailed=\"0\""));
  }

  /** -update asks the update site saved in the preferences and downloads the newer service pack it offers. */
  @Test
  public void updateDownloadsTheNewerServicePackOfTheSavedSite() throws Exception {
    HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    site.createContext("/", ex -> {
      byte[] out = (ex.getRequestURI().getPath().endsWith("sp.xml") ? "<servicepack product='API Testing' releaseversion="
          + "'1.0.0'><releases><release version='1.1'/></releases><fileset><file from='fix.txt' to='fix.txt'/></fileset>"
          + "</servicepack>" : "fixed").getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, out.length);
      ex.getResponseBody().write(out);
      ex.close();
    });
    site.start();
    File prefs = new File("target/update.wkp");
    File root = new File("target/update-root"); // the install tree that the service pack goes into
    root.mkdirs();
    new File(root, "fix.txt").delete();
    UpdatePreferences update = WebtoolApp.getWebtoolAppPreferences().getUpdatesPreferences();
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try {
      update.setSiteUrl("http://127.0.0.1:" + site.getAddress().getPort() + "/sp.xml");
      WebtoolApp.getWebtoolAppPreferences().save(prefs);
      WebtoolAppStartTest.runJava(output, 120, "-Dinstall.root=" + root.getAbsolutePath(), "-Duser.home="
          + System.getProperty("user.home"), WebtoolApp.class.getName(), "-config", "config/api-testing.xml", "-cmd",
          "-wkp", prefs.getPath(), "-update");
    } finally {
      update.setSiteUrl("");
      site.stop(0);
    }
    assertTrue(output.toString(), output.toString().contains(WebtoolConstants.get("service.pack.was.downloaded", "API Testing")));
    assertEquals("fixed", new String(Files.readAllBytes(new File(root, "fix.txt").toPath()), StandardCharsets.UTF_8));
  }

  @Test
  public void routerWithMatchWholeReplacesOnlyAWholeEndpoint() throws Exception {
    TestSuite suite = new TestSuite("routed", null);
    ToolTest client = new ToolTest(new SOAPRPCTool(base + "/calc", "urn:add"), suite);
    ((InputUsable) client.getInput()).setTextUsable(new TextUsable(ENV, MIMEType.TEXT_XML, "UTF-8"));
    suite.addTest(client);
    RunTestUtil.applySearchAndReplace(suite, RunTestUtil.handleArgs(Arrays.asList("-router", "-matchWhole",
        "/calc", "/part", "-router", "-matchWhole", base + "/CALC", base + "/sum")));
    assertEquals(base + "/sum", ((SOAPRPCTool) client.getTool()).getRouter());
  }

  @Test
  public void wsdlWizardSuitePostsEachOperationAndAClosedPortFails() throws Exception {
    TestSuiteWizardModel wizard = new TestSuiteWizardModel(null);
    wizard.setSourceOptions(new CreateFromWsdlOptions(base + "/good?wsdl", true, false, false));
    wizard.finish();
    TestSuite suite = wizard.getCreatedSuite();
    assertEquals("[add, sub]", suite.getTests().toString().replaceAll("Test \\d+: ", ""));

    TrafficViewer.runInCommandLine = true;
    posted.clear();
    assertEquals(0, run(suite).getTestFailed());
    assertEquals(2, posted.size());
    assertTrue(posted.get(1), posted.get(1).startsWith("\"urn:sub\"") && posted.get(1).contains("<ns:sub"));
    for (webtool.test.Test test : suite.getTests()) {
      SOAPRPCTool tool = (SOAPRPCTool) ((ToolTest) test).getTool();
      assertEquals(1, tool.getMessagingOutputProvider().findTrafficViewer().getTestRuns().size());
      tool.setRouter("http://127.0.0.1:1/calc");
    }
    assertEquals(2, run(suite).getTestFailed());
  }

  @Test
  public void wadlWizardSuiteSendsEachMethodToItsResource() throws Exception {
    TestSuiteWizardModel wizard = new TestSuiteWizardModel(null);
    wizard.setSourceOptions(new CreateFromWadlOptions(base + "/calc.wadl", false));
    wizard.finish();
    TestSuite suite = wizard.getCreatedSuite();
    assertEquals("[GET /calc, POST /calc]", suite.getTests().toString().replaceAll("Test \\d+: ", ""));
    assertEquals(base + "/calc?a=3", ((SOAPRPCTool) ((ToolTest) suite.getTests().get(0)).getTool()).getRouter());
    TrafficViewer.runInCommandLine = true;
    posted.clear();
    assertEquals(0, run(suite).getTestFailed());
    assertEquals("[null<ns:add xmlns:ns=\"urn:calc\"/>]", posted.toString());
  }

  @Test
  public void trafficImportBuildsAClientTestFromASavedExchange() throws Exception {
    File traffic = new File("target/traffic.txt");
    String request = ENV;
    Files.write(traffic.toPath(), ("POST /calc HTTP/1.1\r\nHost: 127.0.0.1:8080\r\nSOAPAction: \"urn:add\"\r\n"
        + "Content-Type: text/xml\r\nContent-Length: " + request.length() + "\r\n\r\n" + request
        + "\r\nHTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: 8\r\n\r\n<r>1</r>\r\n")
        .getBytes(StandardCharsets.UTF_8));
    TestSuiteWizardModel wizard = new TestSuiteWizardModel(null);
    wizard.setSourceOptions(new ImportFromTrafficFileOptions(true, traffic.getPath(), false));
    wizard.finish();
    ToolTest test = (ToolTest) wizard.getCreatedSuite().getTests().get(0);
    SOAPRPCTool tool = (SOAPRPCTool) test.getTool();
    assertEquals("http://127.0.0.1:8080/calc", tool.getRouter());
    assertEquals(request, ((InputUsable) test.getInput()).getTextUsable().getText().trim());
  }

  @Test
  public void trafficImportOfAPutRequestKeepsItsPageInTheRouter() throws Exception {
    File traffic = new File("target/traffic-put.txt");
    Files.write(traffic.toPath(), ("PUT /calc HTTP/1.1\r\nHost: 127.0.0.1:8080\r\nContent-Length: " + ENV.length()
        + "\r\n\r\n" + ENV + "\r\nHTTP/1.1 200 OK\r\nContent-Length: 8\r\n\r\n<r>1</r>\r\n").getBytes(StandardCharsets.UTF_8));
    TestSuiteWizardModel wizard = new TestSuiteWizardModel(null);
    wizard.setSourceOptions(new ImportFromTrafficFileOptions(true, traffic.getPath(), false));
    wizard.finish();
    SOAPRPCTool tool = (SOAPRPCTool) ((ToolTest) wizard.getCreatedSuite().getTests().get(0)).getTool();
    assertEquals("http://127.0.0.1:8080/calc", tool.getRouter());
  }

  @Test
  public void anImportedTrafficRunCanBeRemovedFromItsViewer() throws Exception {
    File traffic = new File("target/traffic-remove.txt");
    Files.write(traffic.toPath(), ("POST /calc HTTP/1.1\r\nHost: 127.0.0.1:8080\r\nContent-Length: " + ENV.length()
        + "\r\n\r\n" + ENV + "\r\nHTTP/1.1 200 OK\r\nContent-Length: 8\r\n\r\n<r>1</r>\r\n").getBytes(StandardCharsets.UTF_8));
    TestSuiteWizardModel wizard = new TestSuiteWizardModel(null);
    wizard.setSourceOptions(new ImportFromTrafficFileOptions(true, traffic.getPath(), false));
    wizard.finish();
    SOAPRPCTool tool = (SOAPRPCTool) ((ToolTest) wizard.getCreatedSuite().getTests().get(0)).getTool();
    TrafficViewer viewer = tool.getMessagingOutputProvider().findTrafficViewer();
    viewer.setLastSelectedTestRun(viewer.getTestRun(0));
    viewer.removeCurrentRun();
    assertTrue(viewer.getTestRuns().isEmpty());
  }

  @Test
  public void wsilSuiteHoldsTheClientsOfEachWsdlItListsAndABadWsilIsReported() throws Exception {
    File wsil = new File("target/calc.wsil");
    Files.write(wsil.toPath(), ("<inspection xmlns='http://schemas.xmlsoap.org/ws/2001/10/inspection/'><abstract>Calc</abstract>"
        + "<service><abstract>one</abstract><description referencedNamespace='http://schemas.xmlsoap.org/wsdl/' location='"
        + base + "/good?wsdl'/></service><service><description location='" + base + "/other?wsdl'/></service></inspection>")
        .getBytes(StandardCharsets.UTF_8));
    TestSuiteWizardModel wizard = new TestSuiteWizardModel(null);
    wizard.setSourceOptions(new CreateFromWsilOptions(wsil.toURI().toString(), true, false, false));
    wizard.finish();
    TestSuite suite = wizard.getCreatedSuite();
    assertEquals("[Tests of " + base + "/good?wsdl, Tests of " + base + "/other?wsdl]", names(suite));
    TrafficViewer.runInCommandLine = true;
    posted.clear();
    assertEquals(0, run(suite).getTestFailed());
    assertEquals(4, posted.size());
    List<Object> shown = new Vector<Object>();
    wizard.setSourceOptions(new CreateFromWsilOptions("http://127.0.0.1:1/x.wsil", true, false, false));
    finish(wizard, shown);
    assertTrue(shown.toString(), shown.get(0).toString().startsWith("Could not read the WSIL"));
  }

  @Test
  public void activeBpelSuiteHasTheSemanticsProcessPartnerAndWsdlTests() throws Exception {
    File pdd = new File("target/p.pdd");
    Files.write(pdd.toPath(), ("<process xmlns='http://schemas.active-endpoints.com/pdd/2006/08/pdd.xsd' name='P'>"
        + "<partnerLinks><partnerLink name='c'><myRole service='calc'/></partnerLink></partnerLinks></process>")
        .getBytes(StandardCharsets.UTF_8));
    File bpel = new File("target/p.bpel");
    Files.write(bpel.toPath(), BPEL.replace("<partnerLinks>", "<import namespace='urn:calc' location='" + base
        + "/partner?wsdl' importType='http://schemas.xmlsoap.org/wsdl/'/><partnerLinks>").getBytes(StandardCharsets.UTF_8));
    webtool.test.wizard.CreateFromBpelOptions options = new webtool.test.wizard.CreateFromBpelOptions();
    options.setBpelVendor(webtool.test.wizard.BpelVendor.ACTIVE_BPEL);
    options.getActiveBpelWizardInputs().getBpelUrls().setCurrentValue(bpel.getPath());
    options.getActiveBpelWizardInputs().getPddUrls().setCurrentValue(pdd.getPath());
    options.getActiveBpelWizardInputs().getEngUrls().setCurrentValue(base);
    TestSuiteWizardModel wizard = new TestSuiteWizardModel(null);
    wizard.setSourceOptions(options);
    TestSuite suite = finish(wizard, null);
    assertEquals("[BPEL tests of " + bpel.getPath() + ", Tests of " + base + "/services/calc?wsdl, Tests of " + base
        + "/partner?wsdl]", names(suite));
    assertEquals("[WSDL tests of " + base + "/partner?wsdl, Regression of " + base + "/partner?wsdl, add, sub]",
        names((TestSuite) suite.getTests().get(2)));
    TrafficViewer.runInCommandLine = true;
    posted.clear();
    TestSummary summary = run(suite);
    assertEquals(summary.getAllErrors().toString(), 0, summary.getTestFailed());
    assertEquals(4, posted.size());
  }

  @Test
  public void uddiSuiteHoldsTheClientsOfTheWsdlsTheInquiryFinds() throws Exception {
    List<String> asked = new Vector<String>();
    server.createContext("/uddi", ex -> {
      String request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      asked.add(request);
      byte[] out = ("<e:Envelope xmlns:e='http://schemas.xmlsoap.org/soap/envelope/'><e:Body>"
          + (request.contains("find_service") ? "<serviceList xmlns='urn:uddi-org:api_v3'><serviceInfos><serviceInfo"
          + " serviceKey='uddi:calc'><name>Calc</name></serviceInfo></serviceInfos></serviceList>"
          : "<serviceDetail xmlns='urn:uddi-org:api_v3'><businessService serviceKey='uddi:calc'><name>Calc</name>"
          + "<bindingTemplates><bindingTemplate><accessPoint useType='wsdlDeployment'>" + base + "/good?wsdl</accessPoint>"
          + "</bindingTemplate></bindingTemplates></businessService></serviceDetail>") + "</e:Body></e:Envelope>")
          .getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().add("Content-Type", "text/xml");
      ex.sendResponseHeaders(200, out.length);
      ex.getResponseBody().write(out);
      ex.close();
    });
    try {
      webtool.test.wizard.UDDIProperties uddi = new webtool.test.wizard.UDDIProperties();
      uddi.getEndpointProperties().setRegistryEndpoint(base + "/uddi");
      uddi.getNameProperties().setQueryType(webtool.test.wizard.UDDIConstants.TYPE_SERVICE);
      uddi.getNameProperties().getQuery().setFixedValue("Calc%");
      uddi.getOptionsProperties().setMaxResults(5);
      TestSuiteWizardModel wizard = new TestSuiteWizardModel(null);
      wizard.setSourceOptions(new CreateFromUDDIOptions(uddi));
      TestSuite suite = finish(wizard, null);
      assertEquals("[Tests of " + base + "/good?wsdl]", names(suite));
      assertEquals("[add, sub]", names((TestSuite) suite.getTests().get(0)));
      assertTrue(asked.get(0), asked.get(0).contains("<find_service maxRows=\"5\"") && asked.get(0).contains(
          "sortbynameasc</findQualifier></findQualifiers><name>Calc%</name>"));
      List<Object> shown = new Vector<Object>();
      uddi.getEndpointProperties().setRegistryEndpoint("http://127.0.0.1:1/uddi");
      wizard.setSourceOptions(new CreateFromUDDIOptions(uddi));
      finish(wizard, shown);
      assertTrue(shown.toString(), shown.get(0).toString().startsWith("Could not query the UDDI registry"));
    } finally {
      server.removeContext("/uddi");
    }
  }

  @Test
  public void registrySuiteHasTheTestsItsPolicyAssertionsName() throws Exception {
    webtool.bea.repository.AssetDescription service = new webtool.bea.repository.AssetDescription(7, "Calc", null, null);
    service.setWsdlUrl(base + "/good?wsdl");
    webtool.bea.repository.PolicyDescription policy = new webtool.bea.repository.PolicyDescription(1, "WSDL", null);
    TestSuiteWizardModel wizard = new TestSuiteWizardModel(null);
    wizard.setSourceOptions(new webtool.test.wizard.bea.CreateFromALEROptions(new com.ellelia.policy.RegistryAsset[] {
        new webtool.bea.repository.AssertionDescription(service, "unchanged", null,
            "<TestDescriptor toolName='WSDL Regression'/>", policy)}));
    TestSuite suite = finish(wizard, null);
    assertEquals("[Regression of " + base + "/good?wsdl]", names(suite));
    TrafficViewer.runInCommandLine = true;
    assertEquals(0, run(suite).getTestFailed());
    ((DiffTool) ((ToolTest) suite.getTests().get(0)).getTool()).getDiffers()[DiffTool.XML].updateControl(
        ControlKey.CURRENT_CONTROL_KEY, wsdl(base + "/old", true));
    assertEquals("a changed WSDL fails its regression test", 1, run(suite).getTestFailed());
    service.setWsdlUrl(null);
    List<Object> shown = new Vector<Object>();
    finish(wizard, shown);
    assertEquals("[Failed WSDL service]", shown.toString());
  }

  @Test
  public void trafficWizardStubAnswersEachRecordedRequestWithItsRecordedResponse() throws Exception {
    File traffic = new File("target/two.txt");
    StringBuilder text = new StringBuilder();
    for (String op : new String[] {"add", "sub"}) {
      String request = ENV.replace("add", op);
      text.append("POST /calc HTTP/1.1\r\nHost: 127.0.0.1:8080\r\nSOAPAction: \"urn:" + op + "\"\r\nContent-Type: text/xml\r\n"
          + "Content-Length: " + request.length() + "\r\n\r\n" + request + "\r\n\r\nHTTP/1.1 200 OK\r\nContent-Type: text/xml\r\n"
          + "Content-Length: 10\r\n\r\n<r>" + op + "</r>\r\n\r\n");
    }
    Files.write(traffic.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    TestSuiteWizardModel wizard = new TestSuiteWizardModel(null);
    webtool.test.wizard.TrafficSourceState source = new webtool.test.wizard.TrafficSourceState(wizard, null);
    source.getOptions().setTrafficFile(traffic.getPath());
    source.getOptions().setCreateStubs(true);
    source.getOptions().setNewLocationFile(new File("target/traffic-stub/calc.tst").getAbsoluteFile());
    assertTrue(source.preNext());
    source.execute();
    webtool.test.wizard.StubCreationWizardModel stubs = (webtool.test.wizard.StubCreationWizardModel) wizard.getNextWizardModel();
    stubs.finish();
    java.util.Map<String, String> answers = new java.util.TreeMap<String, String>();
    for (webtool.test.Test test : webtool.test.StubCreationUtil.getInstance().createStub(
        stubs.getCreationState().getStubCreationData(), null).getTests()) {
      answers.put(test.getName(), ((webtool.tool.MessageStubTool) ((ToolTest) test).getTool()).getResponse());
    }
    assertEquals("{add=<r>add</r>, sub=<r>sub</r>}", answers.toString());
  }

  /** The names of the suite's tests. */
  private static String names(TestSuite suite) {
    return suite.getTests().toString().replaceAll("Test (\\d+|suite): ", "");
  }

  /** A logger that keeps what the program shows the user in <code>shown</code>. */
  public static Logger showingTo(List<Object> shown) {
    return (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] {Logger.class},
        (proxy, method, args) -> {
          if (method.getName().equals("showMessage")) {
            shown.add(args[0]);
          }
          return null;
        });
  }

  /**
   * Finishes the wizard and returns the suite it made; what it shows the user goes to
   * <code>shown</code> when that is not null.
   */
  private static TestSuite finish(TestSuiteWizardModel wizard, List<Object> shown) {
    Logger logger = AppLogger.getLogger();
    if (shown != null) {
      AppLogger.setLogger(showingTo(shown));
    }
    try {
      wizard.finish();
    } finally {
      AppLogger.setLogger(logger);
    }
    return wizard.getCreatedSuite();
  }

  @Test
  public void httpMonitorRecordsTwoExchangesThroughTheProxyAndTheWizardBuildsTheirSuite() throws Exception {
    TestSuiteWizardModel wizard = new TestSuiteWizardModel(null);
    HTTPSourceState source = new HTTPSourceState(wizard, null);
    HTTPProxySettings settings = source.getHTTPOptions().getProxySettings();
    try (java.net.ServerSocket free = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
      settings.setProxyPort(free.getLocalPort());
    }
    settings.setServiceHost("127.0.0.1");
    settings.setServicePort(server.getAddress().getPort());
    assertTrue(source.preNext());
    source.execute();
    AbstractMonitoringState monitoring = (AbstractMonitoringState) source.getNext();
    posted.clear();
    for (String path : new String[] {"/calc", "/other"}) {
      java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost:"
          + settings.getProxyPort() + path).openConnection();
      c.setDoOutput(true);
      c.setRequestProperty("SOAPAction", "\"urn:add\"");
      c.getOutputStream().write(ENV.getBytes(StandardCharsets.UTF_8));
      assertEquals(200, c.getResponseCode());
    }
    for (int i = 0; i < 50 && monitoring.getMonitor().getMessages().size() < 4; i++) {
      Thread.sleep(100);
    }
    assertEquals(2, posted.size());
    assertEquals("each request and its response", 4, monitoring.getMonitor().getMessages().size());
    assertTrue(monitoring.preNext());
    monitoring.execute();
    AbstractTrafficState traffic = (AbstractTrafficState) monitoring.getNext();
    traffic.getOptions().setTrafficFile(new File("target/monitored.txt").getAbsolutePath());
    traffic.execute();
    traffic.finish();
    java.util.TreeSet<String> routers = new java.util.TreeSet<String>();
    for (webtool.test.Test test : wizard.getCreatedSuite().getTests()) {
      routers.add(((SOAPRPCTool) ((ToolTest) test).getTool()).getRouter());
    }
    assertEquals("[" + base + "/calc, " + base + "/other]", routers.toString());
  }

  /** The SSL layer of a tunnel opened through a forward proxy names the target server, not the proxy. */
  @Test(timeout = 60000)
  public void anSslTunnelThroughAForwardProxyNamesTheTargetServer() throws Exception {
    ProxySpecificsProvider provider = AppProxySpecificsProvider.getProvider();
    SSLUtil.setSSLProperties(false, true);
    try (ServerSocket forward = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
      ProxySpecifics specifics = new ProxySpecifics();
      specifics.setHttpsProxyHost("127.0.0.1");
      specifics.setHttpsProxyPort("" + forward.getLocalPort());
      AppProxySpecificsProvider.setProvider(() -> specifics);
      new Thread(() -> {
        try (Socket tunnel = forward.accept()) {
          tunnel.getInputStream().read(new byte[1000]);
          tunnel.getOutputStream().write("HTTP/1.0 200 Connection established\r\nContent-Length: 0\r\n\r\n".getBytes());
        } catch (Exception e) {
          // the test fails on its own
        }
      }).start();
      ServerConnectionProperties properties = new ServerConnectionProperties(
          HTTPMessageFactory.createConnectRequest("shop.example", 443), "https://shop.example/", 0, true);
      ProxySessionListener log = (ProxySessionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
          new Class<?>[] {ProxySessionListener.class}, (p, m, a) -> null);
      SSLSocket socket = (SSLSocket) new ServerConnectionSocketFactory(new ConnectionController(false))
          .getSocket(properties, new AggregateEventHandler(log, null, 0));
      assertEquals(List.of(new SNIHostName("shop.example")), socket.getSSLParameters().getServerNames());
      socket.close();
    } finally {
      AppProxySpecificsProvider.setProvider(provider);
      SSLUtil.setSSLProperties();
    }
  }

  @Test
  public void aFailingAssertionOnTheResponseFailsTheClientsTest() throws Exception {
    TestSuite suite = new TestSuite("assert", null);
    SOAPRPCTool client = new SOAPRPCTool(base + "/calc", "urn:add");
    ToolTest test = new ToolTest(client, suite);
    ((InputUsable) test.getInput()).setTextUsable(new TextUsable(ENV, MIMEType.TEXT_XML, "UTF-8"));
    suite.addTest(test);
    TrafficViewer.runInCommandLine = true;
    for (String expected : new String[] {"3", "4"}) {
      client.removeOutputs();
      OutputProviderUtil.attach(client, assertor("//*[local-name()='a']/text()", expected));
      assertEquals(expected.equals("3") ? 0 : 1, run(suite).getTestFailed());
    }
  }

  /** Undo takes back an assertion that the validation wizard added to an assertion tool already there. */
  @Test
  public void undoTakesBackAnAssertionAddedToAnExistingAssertionTool() {
    SOAPRPCTool client = new SOAPRPCTool(base + "/calc", "urn:add");
    ToolTest test = new ToolTest(client, new TestSuite("wizard", null));
    XMLAssertionTool assertor = new XMLAssertionTool();
    OutputProviderUtil.attach(client, assertor);
    ParameterRegressionWizard.createAssertor(new ValueAssertion(), new ToolTestValidationWizardContext(test));
    ((CommandInvoker) WebtoolApp.getWebtoolApp().getInvoker()).undo();
    assertTrue(assertor.getAssertions().isEmpty());
  }

  /** A response header holding the byte 0xFF (a Latin-1 y with diaeresis) does not end the headers early. */
  @Test
  public void aResponseHeaderWithTheByteFFIsReadToTheEndOfTheHeaders() throws Exception {
    java.net.ServerSocket listener = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
    listener.setSoTimeout(30000);
    Thread reply = new Thread(() -> {
      try (java.net.ServerSocket l = listener; java.net.Socket s = l.accept()) {
        s.setSoTimeout(30000);
        java.io.InputStream in = s.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
          int b = in.read();
          if (b < 0) return;
          head.write(b);
        }
        java.util.regex.Matcher length = java.util.regex.Pattern.compile("(?i)content-length:\\s*(\\d+)")
            .matcher(head.toString("ISO-8859-1"));
        in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
        byte[] body = ENV.replace("add", "result").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("HTTP/1.1 200 OK\r\nX-Note: caf".getBytes(StandardCharsets.ISO_8859_1));
        out.write(0xFF);
        out.write(("\r\nContent-Type: text/xml\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
            .getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        s.getOutputStream().write(out.toByteArray());
        s.getOutputStream().flush();
      } catch (java.io.IOException e) {
        // the client's test then fails
      }
    });
    reply.start();
    TestSuite suite = new TestSuite("header", null);
    SOAPRPCTool client = new SOAPRPCTool("http://127.0.0.1:" + listener.getLocalPort() + "/calc", "urn:add");
    ToolTest test = new ToolTest(client, suite);
    ((InputUsable) test.getInput()).setTextUsable(new TextUsable(ENV, MIMEType.TEXT_XML, "UTF-8"));
    suite.addTest(test);
    OutputProviderUtil.attach(client, assertor("//*[local-name()='a']/text()", "3"));
    TrafficViewer.runInCommandLine = true;
    TestSummary summary = run(suite);
    reply.join(30000);
    assertEquals(summary.getAllErrors().toString(), 0, summary.getTestFailed());
  }

  /** A body that ends before its Content-Length is read as the bytes that came, with no filler bytes after them. */
  @Test
  public void aBodyCutShortOfItsContentLengthEndsWithItsLastByte() throws Exception {
    webtool.messaging.HTTPInputStream body = new webtool.messaging.HTTPInputStream(
        new java.io.ByteArrayInputStream("<r>1</r>".getBytes(StandardCharsets.UTF_8)), 20);
    assertEquals("<r>1</r>", new String(body.readAllBytes(), StandardCharsets.UTF_8));
  }

  @Test
  public void theHeadersTextViewKeepsTheColumnsItUpdates() {
    NameValueProperties headers = new NameValueProperties();
    headers.addProperty(new NameValuePair("q", "x"));
    final DataSource rows = new DataSource("rows") {
      public List<String> getColumnNames() { return Arrays.asList("A"); }
    };
    new NameValuePropertiesLiteral(headers, 1).updateColumnNames((ToolControlDataSourceUser) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {ToolControlDataSourceUser.class}, (proxy, method, args) -> rows));
    assertEquals("A", headers.getPair("q").getMultiValue().getParameterizedTestValue().getColumn());
  }

  @Test
  public void aNamespaceUriBoundToAColumnIsWrittenWithTheRowsValue() {
    XMLBuilder builder = new XMLBuilder("<a xmlns:p=\"urn:fixed\"/>", null);
    builder.getXMLTreeModel().getRootXMLNode().getNamespaceNodes().get(0).setValueColumnName("uri");
    IErrorOutputBatchContext row = (IErrorOutputBatchContext) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {IErrorOutputBatchContext.class},
        (proxy, method, args) -> method.getName().equals("getDataSourceValueAsString") ? "urn:row" : null);
    String xml = builder.serialize(row);
    assertTrue(xml, xml.contains("xmlns:p=\"urn:row\""));
  }

  @Test
  public void eachCsvRowIsPostedToTheEndpointTheEnvironmentNames() throws Exception {
    File csv = new File("target/rows.csv");
    Files.write(csv.toPath(), "body\n<a>1</a>\n<a>2</a>\n".getBytes(StandardCharsets.UTF_8));
    TestSuite suite = new TestSuite("rows", null);
    DataSource rows = new DataSource("rows");
    ((CSVDataSourceImpl) rows.getImpl()).setFile(new RelativeLocation(csv.getAbsolutePath(), null));
    rows.refresh();
    suite.addDataSource(rows);
    EnvironmentConfiguration environments = suite.createEnvironmentConfig();
    Environment local = new Environment("local", environments);
    local.addVariable(new EnvironmentVariable("HOST", base));
    environments.add(local);
    environments.setActiveEnvironment(local);
    SOAPRPCTool client = new SOAPRPCTool("${HOST}/calc", "urn:add");
    client.setDataSourceName("rows");
    ToolTest test = new ToolTest(client, suite);
    ((InputUsable) test.getInput()).setUse(InputUsable.USE_DATA_SOURCE);
    ((InputUsable) test.getInput()).getInputUsableDataSource().setColumnName("body");
    suite.addTest(test);
    TrafficViewer.runInCommandLine = true;
    posted.clear();
    assertEquals(0, run(suite).getTestFailed());
    assertEquals("[\"urn:add\"<a>1</a>, \"urn:add\"<a>2</a>]", posted.toString());
  }

  @Test
  public void jmsTransportSendsToTheRequestQueueAndReadsTheCorrelatedReply() throws Exception {
    String url = "vm://api?broker.persistent=false&broker.useJmx=false";
    javax.jms.Connection broker = new ActiveMQConnectionFactory(url).createConnection();
    try {
      broker.start();
      javax.jms.Session session = broker.createSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
      session.createConsumer(session.createQueue("JMS_RequestQueue")).setMessageListener(request -> {
        try {
          javax.jms.Message reply = session.createTextMessage(((javax.jms.TextMessage) request).getText().replace("add", "result"));
          reply.setJMSCorrelationID(request.getJMSMessageID());
          session.createProducer(request.getJMSReplyTo()).send(reply);
        } catch (javax.jms.JMSException e) {
          throw new IllegalStateException(e);
        }
      });
      SOAPRPCTool client = new SOAPRPCTool("", "");
      client.getTransportProperties().setTransport(Protocol.JMS);
      JNDIProperties jndi = client.getTransportProperties().getJNDIProperties();
      jndi.getJMSConnectionProperties().setProviderURLStr(url);
      jndi.getJMSConnectionProperties().setJNDIFactoryStr(ActiveMQInitialContextFactory.class.getName());
      jndi.getJMSConnectionProperties().setJMSFactoryStr("ConnectionFactory");
      jndi.setAddMsgToCorrelTerm(true);
      TestSuite suite = new TestSuite("jms", null);
      ToolTest test = new ToolTest(client, suite);
      ((InputUsable) test.getInput()).setTextUsable(new TextUsable(ENV, MIMEType.TEXT_XML, "UTF-8"));
      suite.addTest(test);
      OutputProviderUtil.attach(client, assertor("//*[local-name()='result']/*[local-name()='a']/text()", "3"));
      TrafficViewer.runInCommandLine = true;
      TestSummary summary = run(suite);
      assertEquals(summary.getAllErrors().toString(), 0, summary.getTestFailed());
    } finally {
      broker.close();
    }
  }

  @Test
  public void diffToolInSoapResponseModeChecksTheClientsResponse() throws Exception {
    SOAPRPCTool client = new SOAPRPCTool(base + "/calc", "urn:add");
    DiffTool diff = new DiffTool();
    diff.setMode(DiffTool.XML);
    MultiXMLDiffer xml = (MultiXMLDiffer) diff.getDiffers()[DiffTool.XML];
    xml.setMode(MultiXMLDiffer.SOAP);
    OutputProviderUtil.attach(client, diff);
    TestSuite suite = new TestSuite("diff", null);
    ToolTest test = new ToolTest(client, suite);
    ((InputUsable) test.getInput()).setTextUsable(new TextUsable(ENV, MIMEType.TEXT_XML, "UTF-8"));
    suite.addTest(test);
    TrafficViewer.runInCommandLine = true;
    run(suite);
    String expected = AppFeatureProvider.getAppFeature(SoapDiffInterface.class).getExpectedSoapResponse(diff);
    xml.updateControl(ControlKey.CURRENT_CONTROL_KEY, expected);
    assertEquals(0, run(suite).getTestFailed());
    xml.updateControl(ControlKey.CURRENT_CONTROL_KEY, expected.replace(">3<", ">4<"));
    TestSummary changed = run(suite);
    assertTrue(changed.getAllErrors().toString(), changed.getAllErrors().toString().contains("from 4 to 3"));
    assertTrue(diff.getSearchFieldNames().contains(IReplaceableConstants.LITERAL_RESPONSE));
  }

  @Test
  public void wsModeSignsAndVerifiesAndATamperedMessageFails() throws Exception {
    File store = new File("target/ws.jks");
    store.delete();
    Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
        "-genkeypair", "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret", "-alias", "me",
        "-keyalg", "RSA", "-dname", "CN=Tester", "-storetype", "JKS").start();
    assertEquals(0, keytool.waitFor());
    TestSuite suite = new TestSuite("ws", null);
    KeyStoreData keys = new KeyStoreData("keys");
    keys.setKeyStoreContainsKeys(true);
    keys.setCertificateStoreType("JKS");
    keys.setCertificateStorePath(new RelativeLocation(store.getAbsolutePath(), keys));
    keys.setCertificateStorePassword("secret");
    keys.setPrivateKeyAlias("me");
    keys.setPrivateKeyPassword("secret");
    suite.addKeyStoreData(keys);

    Signer signer = new Signer();
    signer.setKeyStoreDataName("keys");
    signer.getWSSecurityOptions().setWSMode(true);
    Verifier verifier = new Verifier();
    verifier.setKeyStoreDataName("keys");
    verifier.setWsMode(true);
    verifier.setUseKeyStore(true);
    signer.getOutputProvider().addOutput(verifier);
    verifier.setParentBranch(signer.getOutputProvider());
    ToolTest signAndVerify = new ToolTest(signer, suite);
    ((InputUsable) signAndVerify.getInput()).setTextUsable(new TextUsable(ENV, MIMEType.TEXT_XML, "UTF-8"));
    suite.addTest(signAndVerify);
    assertEquals(0, run(suite).getTestFailed());

    WSSecurityOptions options = signer.getWSSecurityOptions();
    org.w3c.dom.Document doc = com.ellelia.xml.XMLUtil.buildDocument(new org.xml.sax.InputSource(new java.io.StringReader(ENV)));
    options.getWSSProvider().sign(doc, null, true, keys, SecurityProvider.getKeyStore(keys.getPrivateStorePath(),
        "JKS", "secret"), signer.getCurrentAlgorithm().getUri(), signer.getCurrentCanon().getUri(), options, null, true, null, null);
    String tampered = com.ellelia.xml.XMLUtil.toString(doc.getDocumentElement()).replace(">3<", ">4<");
    suite.removeTest(signAndVerify);
    ToolTest verify = new ToolTest(verifier, suite);
    ((InputUsable) verify.getInput()).setTextUsable(new TextUsable(tampered, MIMEType.TEXT_XML, "UTF-8"));
    suite.addTest(verify);
    assertEquals(1, run(suite).getTestFailed());
  }

  @Test
  public void wsModeHmacSignsWithTheMessagesUsernameTokenAndATamperedMessageFails() throws Exception {
    String message = ENV.replace("<soap:Header/>", "<soap:Header><wsse:Security xmlns:wsse=\"" + WSConstants.WSSE_NS
        + "\"><wsse:UsernameToken><wsse:Username>bob</wsse:Username><wsse:Password>pw</wsse:Password>"
        + "</wsse:UsernameToken></wsse:Security></soap:Header>");
    TestSuite suite = new TestSuite("hmac", null);
    Signer signer = new Signer();
    signer.setCurrentAlgorithm(SignerAlgorithm.HMAC_SHA1);
    Verifier verifier = new Verifier();
    verifier.setWsMode(true);
    OutputProviderUtil.attach(signer.getOutputProvider(),
        assertor("//*[local-name()='SignatureMethod']/@Algorithm", SignerAlgorithm.HMAC_SHA1.getUri()));
    OutputProviderUtil.attach(signer.getOutputProvider(), assertor("//*[local-name()='Username']/text()", "bob"));
    OutputProviderUtil.attach(signer.getOutputProvider(), verifier);
    TestSummary signed = runOn(suite, signer, message);
    assertEquals(signed.getAllErrors().toString(), 0, signed.getTestFailed());
    assertTrue(runOn(suite, signer, ENV).getAllErrors().toString().contains(WebtoolConstants.get("username.token.isneeded.for.hmac-sha1")));

    WSSecurityOptions options = signer.getWSSecurityOptions();
    org.w3c.dom.Document doc = com.ellelia.xml.XMLUtil.buildDocument(new org.xml.sax.InputSource(new java.io.StringReader(message)));
    options.getWSSProvider().signUT(doc, null, true, SignerAlgorithm.HMAC_SHA1.getUri(), signer.getCurrentCanon().getUri(),
        options, null, signer);
    String tampered = com.ellelia.xml.XMLUtil.toString(doc.getDocumentElement()).replace(">3<", ">4<");
    assertEquals(1, runOn(suite, verifier, tampered).getTestFailed());
  }

  @Test
  public void wsModeSamlSigningSignsTheMessagesAssertionAndATamperedMessageFails() throws Exception {
    File store = new File("target/saml.jks");
    store.delete();
    TestSuite suite = new TestSuite("saml", null);
    KeyStoreData issuer = keyPair(suite, store, "issuer");
    KeyStoreData user = keyPair(suite, store, "user");
    String message = ENV.replace("<soap:Header/>", "<soap:Header><wsse:Security xmlns:wsse=\"" + WSConstants.WSSE_NS
        + "\"><saml2:Assertion xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_a1\" Version=\"2.0\""
        + " IssueInstant=\"2024-01-01T00:00:00Z\"><saml2:Issuer>issuer</saml2:Issuer><saml2:Subject>"
        + "<saml2:NameID>Tester</saml2:NameID><saml2:SubjectConfirmation Method=\"urn:oasis:names:tc:SAML:2.0:cm:holder-of-key\">"
        + "<saml2:SubjectConfirmationData/></saml2:SubjectConfirmation></saml2:Subject></saml2:Assertion></wsse:Security></soap:Header>");
    Signer signer = new Signer();
    signer.setKeyStoreDataName("issuer");
    signer.getWSSecurityOptions().setDoSAMLSignature(true);
    signer.setUseSamlUserKeyStore(true);
    signer.setSamlUserKeyStoreDataName("user");
    Verifier verifier = new Verifier();
    verifier.setWsMode(true);
    OutputProviderUtil.attach(signer.getOutputProvider(),
        assertor("//*[local-name()='Assertion']/*[local-name()='Signature']/*/*[local-name()='Reference']/@URI", "#_a1"));
    OutputProviderUtil.attach(signer.getOutputProvider(), verifier);
    TestSummary signed = runOn(suite, signer, message);
    assertEquals(signed.getAllErrors().toString(), 0, signed.getTestFailed());

    WSSecurityOptions options = signer.getWSSecurityOptions();
    org.w3c.dom.Document doc = com.ellelia.xml.XMLUtil.buildDocument(new org.xml.sax.InputSource(new java.io.StringReader(message)));
    KeyStore keys = SecurityProvider.getKeyStore(issuer.getPrivateStorePath(), "JKS", "secret");
    options.getWSSProvider().signSA(doc, null, true, issuer, keys, user, keys, signer.getCurrentAlgorithm().getUri(),
        signer.getCurrentCanon().getUri(), options, null, signer);
    String tampered = com.ellelia.xml.XMLUtil.toString(doc.getDocumentElement()).replace(">3<", ">4<");
    assertEquals(1, runOn(suite, verifier, tampered).getTestFailed());
  }

  @Test
  public void verifierWithAKeyStoreWhoseAliasHasNoCertificateFails() throws Exception {
    File store = new File("target/saml-alias.jks");
    store.delete();
    TestSuite suite = new TestSuite("samlAlias", null);
    keyPair(suite, store, "issuer");
    keyPair(suite, store, "trust").setCertificateAlias("nobody");
    Signer signer = new Signer();
    signer.setKeyStoreDataName("issuer");
    signer.getWSSecurityOptions().setDoSAMLSignature(true);
    signer.getWSSecurityOptions().setWSMode(false);
    Verifier verifier = new Verifier();
    verifier.getOptions().setDoSAMLSignature(true);
    verifier.setUseKeyStore(true);
    verifier.setKeyStoreDataName("trust");
    OutputProviderUtil.attach(signer.getOutputProvider(), verifier);
    assertEquals(1, runOn(suite, signer, "<saml2:Assertion xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_a1\""
        + " Version=\"2.0\" IssueInstant=\"2024-01-01T00:00:00Z\"><saml2:Issuer>issuer</saml2:Issuer></saml2:Assertion>").getTestFailed());
    signer.getWSSecurityOptions().setDoSAMLSignature(false);
    verifier.getOptions().setDoSAMLSignature(false);
    verifier.setWsMode(false);
    assertEquals(1, runOn(suite, signer, "<order><a>3</a></order>").getTestFailed());
  }

  /** A new RSA key pair under the alias in the store (password "secret"), and its key store data in the suite. */
  private static KeyStoreData keyPair(TestSuite suite, File store, String alias) throws Exception {
    Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
        "-genkeypair", "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret", "-alias", alias,
        "-keyalg", "RSA", "-dname", "CN=" + alias, "-storetype", "JKS").start();
    assertEquals(0, keytool.waitFor());
    KeyStoreData keys = new KeyStoreData(alias);
    keys.setKeyStoreContainsKeys(true);
    keys.setCertificateStoreType("JKS");
    keys.setCertificateStorePath(new RelativeLocation(store.getAbsolutePath(), keys));
    keys.setCertificateStorePassword("secret");
    keys.setCertificateAlias(alias);
    keys.setPrivateKeyAlias(alias);
    keys.setPrivateKeyPassword("secret");
    suite.addKeyStoreData(keys);
    return keys;
  }

  /** Runs the tool alone (with its outputs) on the XML text in the suite. */
  private static TestSummary runOn(TestSuite suite, com.ellelia.tool.Tool tool, String text) throws Exception {
    ToolTest test = new ToolTest(tool, suite);
    ((InputUsable) test.getInput()).setTextUsable(new TextUsable(text, MIMEType.TEXT_XML, "UTF-8"));
    suite.addTest(test);
    try {
      return run(suite);
    } finally {
      suite.removeTest(test);
    }
  }
}
