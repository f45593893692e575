package webtool.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelia.util.DataSerializationInputStream;
import com.ellelia.util.DataSerializationOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;
import webtool.app.message.Goodbye;
import webtool.app.message.Hello;
import webtool.app.message.WebtoolMessage;

/**
 * The load-test agent: each controller's connection is served by a ServerThread, handed
 * a socket as the agent's server hands it one (the server itself listens on every interface, so
 * here a loopback socket stands in for its accept). A controller that opens with something other
 * than Hello is sent away, and the agent is free for the next one.
 */
public class ServerThreadTest {

  @Test(timeout = 60000)
  public void agentServesAControllerAfterABadFirstMessage() throws Exception {
    WebtoolApp app = WebtoolAppStartTest.embeddedApp();
    try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
      assertTrue(converse(app, server, new Goodbye()) instanceof Goodbye);
      assertFalse("the agent stays busy", WebtoolServer.isBusy());
      assertTrue(converse(app, server, new Hello(app)) instanceof Hello);
    }
  }

  /** Connects as a controller, sends the first message and returns the agent's answer. */
  private static WebtoolMessage converse(WebtoolApp app, ServerSocket server, WebtoolMessage first)
      throws Exception {
    try (Socket controller = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
      boolean wasBusy = WebtoolServer.busy;
      WebtoolServer.busy = true;
      ServerThread thread = new ServerThread(app, Thread.currentThread(), server.accept(), 1, wasBusy,
          server.getLocalPort());
      thread.start();
      first.writeOn(new DataSerializationOutputStream(controller.getOutputStream()));
      WebtoolMessage answer = WebtoolMessage.readFrom(new DataSerializationInputStream(controller.getInputStream()));
      if (answer instanceof Hello) {
        new Goodbye().writeOn(new DataSerializationOutputStream(controller.getOutputStream()));
      }
      thread.join();
      return answer;
    }
  }
}
