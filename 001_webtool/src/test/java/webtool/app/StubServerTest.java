package webtool.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelia.stub.StubConstants;
import com.ellelia.stub.StubServerAssetTypeNameProvider;
import com.ellelia.stub.deployment.JMSConfiguration;
import com.ellelia.stub.deployment.MQConfiguration;
import com.ellelia.file.FileUtil;
import com.ellelia.util.AppFeatureProvider;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import webtool.soap.ApiTestingTest;
import webtool.test.StubDeploymentUtil;
import webtool.test.TestExecutor;
import webtool.test.TestSaveUtil;
import webtool.test.TestSuite;
import webtool.test.TomcatServerProvider;
import webtool.test.wizard.CreateFromWsdlOptions;
import webtool.test.wizard.StubCreationWizardModel;
import webtool.test.wizard.StubCreationWizardModelState;
import webtool.test.wizard.TestSuiteWizardModel;
import webtool.tomcat.TomcatUtil;
import webtool.traffic.TrafficViewer;

/**
 * The stub server, behind the licence check: -startStubServer starts the embedded
 * container on 127.0.0.1, the stub webtool.app.quotes answers its two operations with their
 * recorded responses and anything else with its own error, and the server stops when the program
 * exits. A stub suite made by the stub wizard from a client suite of a WSDL served on 127.0.0.1,
 * run once against its service, is deployed at /calc the way the wizard deploys it: each
 * operation gets the response its run recorded, any other request the stub's own error, and a
 * restarted server deploys it again from stubs.xml. The same stub bound to a queue of an embedded
 * broker answers a request on its reply queue. It runs in a program of its own, since the
 * stub hit counter is kept per program.
 */
public class StubServerTest {

  @Test
  public void stubServerAnswersItsStubAndStopsOnExit() throws Exception {
    File home = new File("target/stub-home");
    FileUtil.delete(new File(home, "stubs"));
    home.mkdirs();
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Process process = WebtoolAppStartTest.runJava(output, 60, "-Dtomcat.address=127.0.0.1",
        "-Duser.home=" + home.getAbsolutePath(), StubServerTest.class.getName());
    assertEquals(output.toString(), 0, process.exitValue());
  }

  public static void main(String[] args) {
    try {
      run();
      System.exit(0);
    } catch (Throwable t) {
      t.printStackTrace();
      System.exit(1);
    }
  }

  private static void run() throws Exception {
    HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    String base = "http://127.0.0.1:" + service.getAddress().getPort();
    service.createContext("/", ex -> {
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      byte[] out = (ex.getRequestMethod().equals("GET") ? ApiTestingTest.wsdl(base, true) : envelope(body.contains("sub") ? "subResponse"
          : "addResponse")).getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().add("Content-Type", "text/xml");
      ex.sendResponseHeaders(200, out.length);
      ex.getResponseBody().write(out);
      ex.close();
    });
    service.start();
    WebtoolApp app = new WebtoolApp(new String[] {"-config", "config/api-testing.xml", "-cmd"}, true, true);
    new CommandLineProcessor(app).processLateArguments(new String[] {"-startStubServer"}, null);
    TomcatServerProvider server = AppFeatureProvider.getAppFeature(TomcatServerProvider.class);
    assertTrue(server.isRunning());
    int port = server.getTomcatPort();
    String quotes = "/quotes/service?stub=webtool.app.quotes";
    assertEquals("200 " + recorded("quote.xml"), post(port, quotes, "getQuote"));
    assertEquals("200 " + recorded("time.xml"), post(port, quotes, "getTime"));
    StubServerAssetTypeNameProvider names = new StubServerAssetTypeNameProvider();
    assertEquals("404 " + StubConstants.get("could.not.find.a.valid.stub", names.getResponderToolName(),
        "1 " + names.getTypeName(), "quotes"), post(port, quotes, "getNews"));

    TestSuiteWizardModel wizard = new TestSuiteWizardModel(null);
    wizard.setSourceOptions(new CreateFromWsdlOptions(base + "/calc?wsdl", true, false, false));
    wizard.finish();
    TestSuite clients = wizard.getCreatedSuite();
    TrafficViewer.runInCommandLine = true;
    TestExecutor.run(clients, null, null, null);
    service.stop(0);
    TestSaveUtil.saveAs(clients, new File("target/calc.tst").getAbsoluteFile(), false);
    StubCreationWizardModel stubWizard = new StubCreationWizardModel(clients, false);
    stubWizard.finish();
    StubCreationWizardModelState created = stubWizard.getCreationState();
    StubDeploymentUtil.deployNewStub(created.getStubCreationData(), "calc", "/calc", "",
        StubDeploymentUtil.getRelativeStubLocation(new File(created.getDirectory(), created.getFileName()).getPath()), true);
    assertEquals("200 " + envelope("addResponse"), post(port, "/calc", "add"));
    assertEquals("200 " + envelope("subResponse"), post(port, "/calc", "sub"));
    assertEquals("404 " + StubConstants.get("could.not.find.a.valid.stub", names.getResponderToolName(),
        "1 " + names.getTypeName(), "calc"), post(port, "/calc", "mul"));
    ((TomcatUtil) server).stopTomcat();
    server.verifyTomcatRunning();
    port = server.getTomcatPort();
    assertEquals("the stub is deployed again from stubs.xml", "200 " + envelope("subResponse"), post(port, "/calc", "sub"));
    String url = "vm://stubs?broker.persistent=false&broker.useJmx=false";
    javax.jms.Connection broker = new org.apache.activemq.ActiveMQConnectionFactory(url).createConnection();
    broker.start();
    JMSConfiguration jms = new JMSConfiguration();
    jms.setProviderURL(url);
    jms.setInitialContext(org.apache.activemq.jndi.ActiveMQInitialContextFactory.class.getName());
    jms.setType("Point-to-Point");
    jms.setQueueConnectionFactory("ConnectionFactory");
    jms.setDestination("dynamicQueues/calc.in");
    jms.setReplyTo("dynamicQueues/calc.out");
    StubDeploymentUtil.deployNewStub("calcjms", "/calcjms", "", new File(created.getDirectory(), created.getFileName()).getPath(), jms,
        new MQConfiguration(), true);
    javax.jms.Session session = broker.createSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
    javax.jms.TextMessage request = session.createTextMessage(envelope("sub"));
    request.setJMSReplyTo(session.createTemporaryQueue());
    session.createProducer(session.createQueue("calc.in")).send(request);
    javax.jms.Message reply = session.createConsumer(request.getJMSReplyTo()).receive(10000);
    assertEquals("the stub bound to a queue answers on the reply queue", envelope("subResponse"),
        reply == null ? null : ((javax.jms.TextMessage) reply).getText());
    broker.close();
    app.exit();
    assertFalse(server.isRunning());
    try (Socket s = new Socket("127.0.0.1", port)) {
      throw new AssertionError("still listening");
    } catch (ConnectException e) {
      // stopped
    }
  }

  private static String recorded(String file) throws IOException {
    try (InputStream in = StubServerTest.class.getResourceAsStream("quotes/" + file)) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  private static String envelope(String operation) {
    return "<env:Envelope xmlns:env='http://schemas.xmlsoap.org/soap/envelope/'><env:Body><" + operation
        + " xmlns='urn:calc'/></env:Body></env:Envelope>";
  }

  private static String post(int port, String path, String operation) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "text/xml");
    c.getOutputStream().write(envelope(operation).getBytes(StandardCharsets.UTF_8));
    int code = c.getResponseCode();
    try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
      return code + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
