package com.ellelia.starter;

import static org.junit.Assert.assertEquals;

import com.ellelia.simulator.InstanceInfo;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * The remote starter's client side over TCP (job 13): a process status request to a starter
 * served on 127.0.0.1, answered with a running process and its port.
 */
public class StarterTest {

  @Test
  public void processStateIsAskedOfTheStarter() throws Exception {
    try (ServerSocket service = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      service.setSoTimeout(5000);
      CompletableFuture<String> asked = CompletableFuture.supplyAsync(() -> {
        try (Socket s = service.accept()) {
          DataInputStream in = new DataInputStream(s.getInputStream());
          byte[] header = new byte[46];
          in.readFully(header);
          byte[] body = new byte[Integer.parseInt(new String(header, StandardCharsets.US_ASCII).substring(15, 21))];
          in.readFully(body);
          String reply = "<response status='success' details='4242'/>";
          s.getOutputStream().write(("<message size='0000" + reply.length() + "' attachment='00000000'/>" + reply)
              .getBytes(StandardCharsets.US_ASCII));
          return new String(body, StandardCharsets.US_ASCII);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
      Starter starter = new Starter("127.0.0.1", service.getLocalPort()) {
        public void startServerProcess() {
        }

        protected boolean verifyServer(InstanceInfo info) {
          return false;
        }
      };
      starter.checkServerProcessState();
      assertEquals("<request code='procStatus'/>", asked.get(5, TimeUnit.SECONDS));
      assertEquals(Starter.RUNNING, starter.getProcessState());
      assertEquals(4242, starter.getServerPort());
    }
  }
}
