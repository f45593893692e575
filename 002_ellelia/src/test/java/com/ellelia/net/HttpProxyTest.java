package com.ellelia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellelia.util.Base64;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The standalone proxy, started and stopped through its command line on loopback ports.
 */
public class HttpProxyTest {

  private static HttpServer origin;

  @BeforeClass
  public static void startOrigin() throws Exception {
    origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    origin.createContext("/page", exchange -> {
      byte[] body = "hello through the proxy".getBytes(StandardCharsets.US_ASCII);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    origin.start();
  }

  @AfterClass
  public static void stopOrigin() {
    origin.stop(0);
  }

  @Test
  public void forwardsRequestToTheHostItNames() throws Exception {
    int port = freePort();
    HttpProxy.main(new String[] {"port=" + port, "nolog"});
    String response = send(port, "");
    assertTrue(response, response.startsWith("HTTP/1.1 200"));
    assertTrue(response, response.endsWith("hello through the proxy"));
    HttpProxy.main(new String[] {"port=" + port, "stop"});
    try {
      new Socket("127.0.0.1", port).close();
      fail("the proxy still listens after stop");
    } catch (ConnectException expected) {
      // stopped
    }
  }

  @Test
  public void asksForCredentialsAndAcceptsTheRightOnes() throws Exception {
    int port = freePort();
    HttpProxy.main(new String[] {"port=" + port, "nolog", "auth=tester:secret"});
    String refused = send(port, "");
    assertTrue(refused, refused.startsWith("HTTP/1.0 407") || refused.startsWith("HTTP/1.1 407"));
    String wrong = send(port, "Proxy-Authorization: Basic " + Base64.encode("tester:wrong") + "\r\n");
    assertTrue(wrong, wrong.contains(" 407 "));
    String accepted = send(port, "Proxy-Authorization: Basic " + Base64.encode("tester:secret") + "\r\n");
    assertTrue(accepted, accepted.endsWith("hello through the proxy"));
    HttpProxy.main(new String[] {"port=" + port, "stop"});
  }

  @Test
  public void relaysABodyThatComesAPauseAfterTheHeaders() throws Exception {
    origin.createContext("/pause", exchange -> {
      exchange.sendResponseHeaders(200, 5);
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        // send at once
      }
      exchange.getResponseBody().write("later".getBytes(StandardCharsets.US_ASCII));
      exchange.close();
    });
    int port = freePort();
    HttpProxy.main(new String[] {"port=" + port, "nolog"});
    String response = send(port, "/pause", "");
    assertTrue(response, response.startsWith("HTTP/1.1 200") && response.endsWith("later"));
    HttpProxy.main(new String[] {"port=" + port, "stop"});
  }

  @Test
  public void readsAPageSentWithTheDeflateContentEncoding() throws Exception {
    origin.createContext("/deflated", exchange -> {
      ByteArrayOutputStream zlib = new ByteArrayOutputStream();
      try (DeflaterOutputStream out = new DeflaterOutputStream(zlib)) {
        out.write("hello deflated".getBytes(StandardCharsets.US_ASCII));
      }
      exchange.getResponseHeaders().set("Content-Encoding", "deflate");
      exchange.sendResponseHeaders(200, zlib.size());
      exchange.getResponseBody().write(zlib.toByteArray());
      exchange.close();
    });
    URLConnectionHandle page = URLConnectionHandle.create(new java.net.URL("http://127.0.0.1:"
        + origin.getAddress().getPort() + "/deflated").openConnection());
    assertEquals("hello deflated", new String(page.getInputStream().readAllBytes(), StandardCharsets.US_ASCII));
  }

  private static String send(int proxyPort, String extraHeaders) throws Exception {
    return send(proxyPort, "/page", extraHeaders);
  }

  private static String send(int proxyPort, String path, String extraHeaders) throws Exception {
    String host = "127.0.0.1:" + origin.getAddress().getPort();
    try (Socket socket = new Socket("127.0.0.1", proxyPort)) {
      OutputStream out = socket.getOutputStream();
      out.write(("GET http://" + host + path + " HTTP/1.0\r\nHost: " + host + "\r\n" + extraHeaders
          + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
      out.flush();
      InputStream in = socket.getInputStream();
      ByteArrayOutputStream response = new ByteArrayOutputStream();
      in.transferTo(response);
      return response.toString("US-ASCII");
    }
  }

  private static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
      return s.getLocalPort();
    }
  }
}
