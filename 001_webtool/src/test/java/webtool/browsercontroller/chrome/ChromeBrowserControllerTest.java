package webtool.browsercontroller.chrome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ellelia.net.HttpUtil;
import com.ellelia.util.BrowserType;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import webtool.browser.BrowserContext;
import webtool.browser.BrowserWindow;
import webtool.browsercontroller.BrowserController;
import webtool.browsercontroller.BrowserControllerManager;
import webtool.browsercontroller.BrowserEventAdapter;
import webtool.browsercontroller.UserActionEvent;
import webtool.browsercontroller.WaitTimeoutException;
import webtool.browsercontroller.communicator.AbstractBrowserCommunicator;
import webtool.browsercontroller.communicator.BrowserControllerQueue;

/**
 * Browser testing in Chromium, headless on the controller's own Xvfb, with the extension
 * under install/browsers/chrome: an entry and a click that the page's "user" makes on a form
 * served on this machine are recorded, played back on the same form so that the value reaches
 * the server again, and a missing page is reported through the proxy as the controller's error.
 * Skipped where chromium or Xvfb is not installed. Also the sizes that a frameset gives its frames.
 */
public class ChromeBrowserControllerTest {

  private static final String CHROMIUM = "/usr/bin/chromium";

  private static final String FORM = "<html><body><form action='/second'><input name='name'>"
      + "<input type='submit' value='Go'></form><script>if (location.search == '?user') onload ="
      + " function () { setTimeout(function () { var f = document.forms[0]; f.name.value = 'Alice';"
      + " f.name.dispatchEvent(new Event('change', {bubbles: true})); f.elements[1].click(); }, 200); };"
      + "</script></body></html>";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void twoStarFramesShareTheSpaceLeft() {
    BrowserWindow window = new BrowserContext().createWindow("top");
    window.frameset("<frameset cols=\"100,*,*\">");
    window.createFrame("a", false);
    window.createFrame("b", false);
    assertEquals(200, window.createFrame("c", false).getSize(500, 300).width);
  }

  @Test
  public void recordsAndPlaysBackAFormAndReportsAMissingPage() throws Exception {
    Assume.assumeTrue(new File(CHROMIUM).canExecute() && new File("/usr/bin/Xvfb").canExecute());
    // The controller's Xvfb takes display :32, which another run may hold.
    Assume.assumeFalse(new File("/tmp/.X32-lock").exists());
    // Run as root, as in a container, chromium starts only without its sandbox; the other
    // switches keep most of its own traffic, which would go through the proxy, away.
    File chromium = tmp.newFile("chromium");
    Files.write(chromium.toPath(), ("#!/bin/sh\nexec " + CHROMIUM
        + " --no-sandbox --disable-background-networking --disable-component-update"
        + " --disable-features=NetworkTimeServiceQuerying \"$@\"\n")
        .getBytes(StandardCharsets.UTF_8));
    chromium.setExecutable(true);

    final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      byte[] page = (path.equals("/first") ? FORM : "<html><body>Thanks</body></html>").getBytes("UTF-8");
      if (path.equals("/second")) {
        queries.add(exchange.getRequestURI().getQuery());
      }
      exchange.sendResponseHeaders(path.equals("/first") || path.equals("/second") ? 200 : 404, page.length);
      exchange.getResponseBody().write(page);
      exchange.close();
    });
    server.start();
    String site = "http://127.0.0.1:" + server.getAddress().getPort();

    final List<UserActionEvent> actions = Collections.synchronizedList(new ArrayList<UserActionEvent>());
    final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
    BrowserController controller = BrowserControllerManager.getInstance().createController(
        BrowserType.CHROME, true, chromium.getPath());
    controller.addBrowserEventListener(new BrowserEventAdapter() {
      public void onUserAction(UserActionEvent event) {
        actions.add(event);
      }
      public void reportError(String message, String detail, boolean fatal, String url, int line) {
        errors.add(message);
      }
    });
    controller.setRecording(true);
    try {
      controller.navigate(site + "/first?user", null);
      waitFor(() -> queries.size() == 1 && actions.size() == 2);
      List<UserActionEvent> recorded = new ArrayList<UserActionEvent>(actions);
      assertEquals("type", recorded.get(0).getUserAction());
      assertEquals("Alice", recorded.get(0).getData());
      assertEquals("click", recorded.get(1).getUserAction());

      controller.navigate(site + "/first", null);
      waitForQuiet(controller);
      for (UserActionEvent action : recorded) {
        controller.performUserAction(action.getUserAction(), action.getLocator(), action.getData());
        waitForQuiet(controller);
      }
      waitFor(() -> queries.size() == 2);
      assertEquals("[name=Alice, name=Alice]", queries.toString());

      // The proxy reports the error of the first request after a navigation: a request of
      // Chromium's own to its update servers, also sent through the proxy, can come first.
      String notFound = HttpUtil.getLabelByResponseErrorCode(404);
      for (int i = 0; i < 3 && !errors.contains(notFound); i++) {
        controller.navigate(site + "/missing", null);
      }
      assertTrue(errors.toString(), errors.contains(notFound));
    } finally {
      controller.close();
      server.stop(0);
    }
  }

  /** Without the proxy there is no traffic to watch, so the wait for asynchronous requests returns. */
  @Test
  public void waitingForAsyncRequestsWithoutTheProxyReturns() throws Exception {
    Assume.assumeTrue(new File(CHROMIUM).canExecute());
    BrowserControllerManager manager = BrowserControllerManager.getInstance();
    manager.discardExistingController(BrowserType.CHROME);
    try {
      manager.createController(BrowserType.CHROME, true, CHROMIUM, false).waitForAsyncRequestsToFinish(100);
    } finally {
      manager.discardExistingController(BrowserType.CHROME);
    }
  }

  /** A command of exactly 0xFFFF bytes takes the 16-bit length form of the frame header. */
  @Test
  public void commandOf65535BytesTakesTheTwoByteLength() throws Exception {
    BrowserControllerQueue queue = new BrowserControllerQueue(null);
    ChromeCommunicatorHybi communicator = new ChromeCommunicatorHybi(queue);
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      communicator.startCommand(out, 0xFFFF);
      assertArrayEquals(new byte[] {(byte) 0x81, 126, (byte) 0xFF, (byte) 0xFF}, out.toByteArray());
    } finally {
      communicator.close();
      queue.stop();
    }
  }

  /** When the browser closes its end of the connection, the communicator closes too. */
  @Test(timeout = 30000)
  public void communicatorClosesWhenTheBrowserDisconnects() throws Exception {
    BrowserControllerQueue queue = new BrowserControllerQueue(null);
    ChromeCommunicatorHybi communicator = new ChromeCommunicatorHybi(queue);
    try {
      while (communicator.getPortJUnit() < 0) {
        Thread.sleep(50);
      }
      new Socket(InetAddress.getLoopbackAddress(), communicator.getPortJUnit()).close();
      Field socketThread = AbstractBrowserCommunicator.class.getDeclaredField("socketThread");
      socketThread.setAccessible(true);
      for (int i = 0; i < 100 && socketThread.get(communicator) != null; i++) {
        Thread.sleep(50);
      }
      assertNull(socketThread.get(communicator));
    } finally {
      communicator.close();
      queue.stop();
    }
  }

  /** Waits after each call as the program's own browser API (WebBrowser) does. */
  private static void waitForQuiet(BrowserController controller) throws InterruptedException {
    try {
      controller.waitForIntervalWithoutTraffic(4000);
    } catch (WaitTimeoutException e) {
      // As in WebBrowser, playback goes on after the timeout.
    }
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
  }
}
