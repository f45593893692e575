package webtool.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelia.stub.StubConstants;
import com.ellelia.stub.StubServerAssetTypeNameProvider;
import com.ellelia.util.AppFeatureProvider;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import webtool.test.TomcatServerProvider;

/**
 * The stub server (job 9), behind the licence check: -startStubServer starts the embedded
 * container on 127.0.0.1, the stub webtool.app.quotes answers its two operations with their
 * recorded responses and anything else with its own error, and the server stops when the program
 * exits. It runs in a program of its own, since the stub hit counter is kept per program.
 */
public class StubServerTest {

  @Test
  public void stubServerAnswersItsStubAndStopsOnExit() throws Exception {
    File home = new File("target/stub-home");
    home.mkdirs();
    ProcessBuilder pb = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Djava.awt.headless=true", "-Dtomcat.address=127.0.0.1",
        "-Duser.home=" + home.getAbsolutePath(),
        "--add-exports", "java.xml/com.sun.org.apache.xerces.internal.xni=ALL-UNNAMED",
        "--add-exports", "java.xml/com.sun.org.apache.xerces.internal.xni.parser=ALL-UNNAMED",
        "-cp", System.getProperty("java.class.path"), StubServerTest.class.getName());
    pb.redirectErrorStream(true);
    Process process = pb.start();
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Thread reader = new Thread(() -> {
      try {
        process.getInputStream().transferTo(output);
      } catch (IOException e) {
        // the process ended
      }
    });
    reader.start();
    boolean ended = process.waitFor(60, TimeUnit.SECONDS);
    if (!ended) {
      process.destroyForcibly();
    }
    reader.join();
    assertTrue("the run did not end: " + output, ended);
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
    WebtoolApp app = new WebtoolApp(new String[] {"-config", "config/site-testing.xml", "-cmd"}, true, true);
    new CommandLineProcessor(app).processLateArguments(new String[] {"-startStubServer"}, null);
    TomcatServerProvider server = AppFeatureProvider.getAppFeature(TomcatServerProvider.class);
    assertTrue(server.isRunning());
    int port = server.getTomcatPort();
    assertEquals("200 " + recorded("quote.xml"), post(port, "getQuote"));
    assertEquals("200 " + recorded("time.xml"), post(port, "getTime"));
    StubServerAssetTypeNameProvider names = new StubServerAssetTypeNameProvider();
    assertEquals("404 " + StubConstants.get("could.not.find.a.valid.stub", names.getResponderToolName(),
        "1 " + names.getTypeName(), "quotes"), post(port, "getNews"));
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

  private static String post(int port, String operation) throws IOException {
    URL url = new URL("http://127.0.0.1:" + port + "/quotes/service?stub=webtool.app.quotes");
    HttpURLConnection c = (HttpURLConnection) url.openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "text/xml");
    c.getOutputStream().write(("<env:Envelope xmlns:env='http://schemas.xmlsoap.org/soap/envelope/'><env:Body><"
        + operation + " xmlns='urn:quotes'/></env:Body></env:Envelope>").getBytes(StandardCharsets.UTF_8));
    int code = c.getResponseCode();
    try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
      return code + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
