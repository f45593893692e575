package webtool.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.Assume;
import org.junit.Test;

/**
 * The IDE communicator (job 10): text commands sent to its port run in the application, which
 * answers each as it answers a script command.
 */
public class CommunicatorTest {

  @Test(timeout = 60000)
  public void commandsRunInTheApplication() throws Exception {
    // the communicator listens on the local host's address: only where that is loopback
    Assume.assumeTrue(InetAddress.getLocalHost().isLoopbackAddress());
    WebtoolAppStartTest.embeddedApp();
    int port;
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = s.getLocalPort();
    }
    final int listenPort = port;
    Thread listener = new Thread(() -> {
      try {
        new Communicator(listenPort);
      } catch (IOException e) {
        // the port is taken
      }
    });
    listener.setDaemon(true);
    listener.start();

    final StringBuffer answers = new StringBuffer();
    WebtoolApp.pushMessageCollector(m -> answers.append(m.lookup("body")).append('\n'));
    try {
      String[] commands = {"echotime", "echotime", "nosuch"};
      for (int i = 0; i < commands.length; i++) {
        // one command at a time: each runs in a thread of its own
        send(listenPort, commands[i]);
        while (answers.length() == 0 || answers.toString().split("\n").length <= i) {
          Thread.sleep(50);
        }
      }
    } finally {
      WebtoolApp.popMessageCollector();
    }
    String text = answers.toString();
    assertEquals(text, 2, text.split("Current time: \\d+").length - 1);
    assertTrue(text, text.contains("Unknown command: nosuch\n"));
  }

  private static void send(int port, String command) throws Exception {
    for (int i = 0; ; i++) {
      try (Socket socket = new Socket(InetAddress.getLocalHost(), port)) {
        socket.getOutputStream().write(command.getBytes(StandardCharsets.UTF_8));
        return;
      } catch (java.net.ConnectException e) {
        if (i > 100) {
          throw e;
        }
        Thread.sleep(50);
      }
    }
  }
}
