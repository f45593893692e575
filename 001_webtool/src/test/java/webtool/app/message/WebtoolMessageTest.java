package webtool.app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellelia.util.DataSerializationInputStream;
import com.ellelia.util.DataSerializationOutputStream;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

/**
 * The load-test agent's conversation, one level below ServerThread and WebtoolClient,
 * which both need the running application: the messages they exchange travel over a loopback
 * socket as the agent reads them, and a message of no known class ends the conversation, as does
 * one naming a class that is no message, which is not made.
 */
public class WebtoolMessageTest {

  @Test
  public void conversationCrossesALoopbackSocket() throws Exception {
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        Socket agent = server.accept()) {
      client.setSoTimeout(5000);
      agent.setSoTimeout(5000);
      SerializationOutput toAgent = new DataSerializationOutputStream(client.getOutputStream());
      SerializationInput atAgent = new DataSerializationInputStream(agent.getInputStream());
      SerializationOutput toClient = new DataSerializationOutputStream(agent.getOutputStream());
      SerializationInput atClient = new DataSerializationInputStream(client.getInputStream());

      new Hello().writeOn(toAgent);
      assertTrue(WebtoolMessage.readFrom(atAgent) instanceof Hello);
      new Busy().writeOn(toClient);
      assertTrue(WebtoolMessage.readFrom(atClient) instanceof Busy);

      new Goodbye("version 1.0 expected").writeOn(toClient);
      new Shutdown().writeOn(toAgent);
      WebtoolMessage goodbye = WebtoolMessage.readFrom(atClient);
      assertEquals("version 1.0 expected", ((Goodbye) goodbye).getReason());
      assertTrue(WebtoolMessage.readFrom(atAgent) instanceof Shutdown);

      toAgent.writeUTF("no.such.Message", "messageClass");
      toAgent.flush();
      try {
        WebtoolMessage.readFrom(atAgent);
        fail("an unknown message was read");
      } catch (IOException expected) {
        assertTrue(expected.getMessage(), expected.getMessage().contains("no.such.Message"));
      }
      toAgent.writeUTF(NoMessage.class.getName(), "messageClass");
      toAgent.flush();
      try {
        WebtoolMessage.readFrom(atAgent);
        fail("a class that is no message was read");
      } catch (IOException expected) {
        assertFalse(NoMessage.made);
      }
    }
  }

  public static class NoMessage {
    static boolean made;

    public NoMessage() {
      made = true;
    }
  }
}
