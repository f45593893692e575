/*
 * Reserves a free loopback port, starts a socket logger on it with an in-memory stream as its
 * output, and connects a client once the logger accepts. The client sends one HTTP request line
 * and closes. The test then waits for the logger to stop logging and expects the captured bytes to
 * equal exactly what was sent.
 */
package webtool.socket;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/**
 * Socket logger (job 12): listens on a loopback port and copies what a client sends to its
 * outputs.
 */
public class SocketLoggerTest {

  @Test(timeout = 10000)
  public void logsWhatAClientSends() throws Exception {
    int port;
    // The probe socket finds a free port and is closed at once so that the logger can bind the
    // same port.
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = s.getLocalPort();
    }
    SocketLogger logger = new SocketLogger("logger", port, false);
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    logger.addOutputStream(log);
    logger.start(null, 1);
    Socket client = null;
    // Connecting is retried every 50 ms because start may return before the logger listens. On the
    // 102nd refused attempt, about five seconds in, the ConnectException is rethrown.
    for (int i = 0; client == null; i++) {
      try {
        client = new Socket(InetAddress.getLoopbackAddress(), port);
      } catch (java.net.ConnectException e) {
        if (i > 100) {
          throw e;
        }
        Thread.sleep(50);
      }
    }
    OutputStream out = client.getOutputStream();
    out.write("GET /logged HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
    client.close();
    // The log is read only after isLogging turns false, once the logger has finished with the
    // closed connection. The test's ten-second timeout bounds this wait.
    while (logger.isLogging()) {
      Thread.sleep(20);
    }
    assertEquals("GET /logged HTTP/1.0\r\n\r\n", log.toString("US-ASCII"));
  }
}
