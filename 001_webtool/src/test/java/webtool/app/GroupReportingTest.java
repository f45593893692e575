package webtool.app;

import static org.junit.Assert.assertTrue;

import com.ellelia.reporting.grt.GrtLogger;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import org.junit.Test;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;
import webtool.test.TestExecutor;
import webtool.test.TestSuite;
import webtool.test.ToolTest;
import webtool.tool.InputUsable;
import webtool.xml.XMLValidator;

/**
 * Group reporting: with -grs team=blue and -logger pointed at a listener on this
 * machine, a test suite's results arrive there as XML, with the attribute and the failed test.
 * The licence check keeps the application from making the logger itself, so the test makes it
 * as the application does from its settings.
 */
public class GroupReportingTest {

  @Test(timeout = 60000)
  public void suiteResultsReachTheReportServer() throws Exception {
    WebtoolApp app = WebtoolAppStartTest.embeddedApp();
    WebtoolPreferences prefs = app.getWebtoolPreferences();
    try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
      server.setSoTimeout(20000);
      System.setProperty("logger.host", "127.0.0.1");
      System.setProperty("logger.port", Integer.toString(server.getLocalPort()));
      app.processEarlyArguments(new String[] {"-grs", "team=blue", "-logger"}, new Vector<String>());
      GrtLogger logger = new GrtLogger(app.getName(), "1.0");
      logger.setGrtServerLocation(prefs.getLoggerServer(), prefs.getLoggerPort());
      app.addFeature(logger);
      try {
        TestSuite suite = new TestSuite("suite", null);
        ToolTest test = new ToolTest(new XMLValidator(), suite);
        ((InputUsable) test.getInput()).setTextUsable(new TextUsable(
            "<!DOCTYPE a [<!ELEMENT a EMPTY>]><a><b/></a>", MIMEType.TEXT_XML, "UTF-8"));
        suite.addTest(test);
        TestExecutor.run(suite, null, null, null, true, null);
      } finally {
        app.removeFeature(logger);
        prefs.setLoggerEnabled(false);
        prefs.setGRSAttribute("team", null);
      }
      try (Socket report = server.accept()) {
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        report.getInputStream().transferTo(xml);
        String text = xml.toString("UTF-8");
        assertTrue(text, text.contains("team=\"blue\"") && text.contains("status=\"2\""));
      }
    }
  }
}
