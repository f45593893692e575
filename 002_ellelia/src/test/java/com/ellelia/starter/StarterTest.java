package com.ellelia.starter;

import static org.junit.Assert.assertEquals;

import com.ellelia.simulator.InstanceInfo;
import com.ellelia.starter.message.Response;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * The remote starter's client side over TCP: a process status request to a starter
 * served on 127.0.0.1, answered with a running process and its port.
 */
public class StarterTest {

  private static final String REPLY = "<response status='success' details='4242'/>";

  private static byte[] reply() {
    return ("<message size='0000" + REPLY.length() + "' attachment='00000000'/>" + REPLY)
        .getBytes(StandardCharsets.US_ASCII);
  }

  /** Reads one request from the starter's client and returns its body. */
  private static String readRequest(Socket s) throws Exception {
    DataInputStream in = new DataInputStream(s.getInputStream());
    byte[] header = new byte[46];
    in.readFully(header);
    byte[] body = new byte[Integer.parseInt(new String(header, StandardCharsets.US_ASCII).substring(15, 21))];
    in.readFully(body);
    return new String(body, StandardCharsets.US_ASCII);
  }

  /** Asks the starter served on the socket for its process state: running, on port 4242. */
  private static void expectRunningOn4242(ServerSocket service) throws Exception {
    Starter starter = new Starter("127.0.0.1", service.getLocalPort()) {
      public void startServerProcess() {
      }

      protected boolean verifyServer(InstanceInfo info) {
        return false;
      }
    };
    starter.checkServerProcessState();
    assertEquals(Starter.RUNNING, starter.getProcessState());
    assertEquals(4242, starter.getServerPort());
  }

  @Test
  public void processStateIsAskedOfTheStarter() throws Exception {
    try (ServerSocket service = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      service.setSoTimeout(5000);
      CompletableFuture<String> asked = CompletableFuture.supplyAsync(() -> {
        try (Socket s = service.accept()) {
          String request = readRequest(s);
          s.getOutputStream().write(reply());
          return request;
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      expectRunningOn4242(service);
      assertEquals("<request code='procStatus'/>", asked.get(5, TimeUnit.SECONDS));
    }
  }

  @Test
  public void replyArrivingInTwoPartsIsReadWhole() throws Exception {
    try (ServerSocket service = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      service.setSoTimeout(5000);
      CompletableFuture<Void> answered = CompletableFuture.runAsync(() -> {
        try (Socket s = service.accept()) {
          readRequest(s);
          byte[] bytes = reply();
          s.getOutputStream().write(bytes, 0, 60);
          s.getOutputStream().flush();
          Thread.sleep(300);
          s.getOutputStream().write(bytes, 60, bytes.length - 60);
          s.getInputStream().read();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      expectRunningOn4242(service);
      answered.get(5, TimeUnit.SECONDS);
    }
  }

  @Test
  public void attachmentArrivingInManySmallReadsIsKeptWhole() throws Exception {
    byte[] bytes = ("<message size='000000' attachment='00000031'/>" + new String(new char[31]))
        .getBytes(StandardCharsets.US_ASCII);
    Response response = new Response();
    response.readFrom(new ByteArrayInputStream(bytes) {
      public synchronized int read(byte[] b, int off, int len) {
        return super.read(b, off, Math.min(len, 1));
      }

      public synchronized int available() {
        return 0;
      }
    });
    assertEquals(31, response.getAttachmentSize());
  }
}
