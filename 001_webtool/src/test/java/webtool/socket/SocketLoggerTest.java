package webtool.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.TopBatchContext;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import webtool.mime.MIMEType;
import webtool.packet.TextUsable;

/**
 * Socket logger: its command line listens on a loopback port and prints what the
 * Transmitter tool sends to it, one connection after another.
 */
public class SocketLoggerTest {

  @Test(timeout = 30000)
  public void commandLinePrintsEachTransmission() throws Exception {
    int port;
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = s.getLocalPort();
    }
    Process process = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
        "-cp", System.getProperty("java.class.path"), SocketLogger.class.getName(),
        Integer.toString(port)).redirectErrorStream(true).start();
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    new Thread(() -> {
      try {
        process.getInputStream().transferTo(output);
      } catch (java.io.IOException e) {
        // the process ended
      }
    }).start();
    try {
      Transmitter transmitter = new Transmitter("transmitter", "127.0.0.1", port);
      transmitter.expectResponse(false);
      while (!output.toString("UTF-8").contains(" " + port + ":")) {
        Thread.sleep(50);
      }
      for (String message : new String[] {"first message", "second message"}) {
        BatchContext batch = transmitter.beginBatch(null, false, 0, null, null, TopBatchContext.create());
        assertTrue(transmitter.isSuccess(transmitter.apply(
            new TextUsable(message, MIMEType.TEXT_PLAIN, "UTF-8"), batch, null)));
      }
      while (!output.toString("UTF-8").contains("second message")) {
        Thread.sleep(50);
      }
      assertTrue(output.toString("UTF-8"), output.toString("UTF-8").contains("first message"));
    } finally {
      process.destroy();
    }
  }

  /** An output added while a connection's bytes are being copied gets the bytes that follow. */
  @Test(timeout = 30000)
  public void anOutputAddedWhileLoggingGetsTheFollowingBytes() throws Exception {
    SocketLogger logger = new SocketLogger("logger", 0, false);
    ByteArrayOutputStream added = new ByteArrayOutputStream();
    logger.addOutputStream(new OutputStream() {
      public void write(int b) {
        logger.addOutputStream(added); // as the user adds an output meanwhile
      }
    });
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        Socket accepted = server.accept()) {
      client.getOutputStream().write("ab".getBytes("UTF-8"));
      client.shutdownOutput();
      logger.logOutput(accepted);
    }
    assertEquals("b", added.toString("UTF-8"));
  }

  /** Two loggers on one port with different names: a hashed lookup agrees with equals. */
  @Test
  public void aHashedLookupOfALoggerAgreesWithEquals() {
    SocketLogger first = new SocketLogger("first", 5000, false);
    SocketLogger second = new SocketLogger("second", 5000, false);
    assertEquals(first.equals(second), new HashSet<SocketLogger>(List.of(first)).contains(second));
  }

  /** Restarted on a connection, the logger keeps logging after the listening thread it replaced ends. */
  @Test(timeout = 30000)
  public void aRestartedLoggerKeepsLoggingWhenTheOldThreadEnds() throws Exception {
    int port;
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = s.getLocalPort();
    }
    Transmitter transmitter = new Transmitter("transmitter", "127.0.0.1", port);
    SocketLogger logger = transmitter.getReceiver();
    try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), peer.getLocalPort())) {
      logger.start(transmitter);
      logger.start(transmitter, socket);
      Thread.sleep(1500); // the listening thread sees its interrupt within one accept timeout
      assertTrue(logger.isLogging());
    } finally {
      logger.stop();
    }
  }
}
