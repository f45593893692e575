package webtool.loadtest.sim.remote.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ellelia.simulator.UnresolvedReferenceException;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;
import org.junit.Test;
import webtool.app.message.WebtoolMessage;

/**
 * Load-test agent: a reply the agent writes is read back by the controller with its
 * payload, also when the payload's class has no constructor without arguments; a payload of a
 * class that no reply carries is refused.
 */
public class SocketResponseTest {

  @Test
  public void failureReplyCarryingAnExceptionIsReadBack() throws Exception {
    SocketResponse response = new SocketResponse(SocketResponse.FAILURE);
    response.setPayload(new UnresolvedReferenceException("GET a.html"));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    SerializationOutput out = new ObjectSerializationOutputStream(bytes);
    response.writeOn(out);
    out.close();

    SocketResponse read = (SocketResponse) WebtoolMessage.readFrom(
        new ObjectSerializationInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    assertEquals(UnresolvedReferenceException.class, read.getPayload().getClass());
  }

  @Test
  public void tuningDataIsReadBackAndAFilePayloadRefused() throws Exception {
    Hashtable<String, Properties> tuning = new Hashtable<String, Properties>();
    tuning.put("vu", new Properties());
    assertEquals(tuning, readBack(tuning));
    try {
      readBack(new File("a"));
      fail();
    } catch (IOException expected) {
    }
  }

  private static Object readBack(Serializable payload) throws Exception {
    SocketResponse response = new SocketResponse(SocketResponse.GET_TUNING_DATA);
    response.setPayload(payload);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    SerializationOutput out = new ObjectSerializationOutputStream(bytes);
    response.writeOn(out);
    out.close();
    return ((SocketResponse) WebtoolMessage.readFrom(new ObjectSerializationInputStream(
        new ByteArrayInputStream(bytes.toByteArray())))).getPayload();
  }
}
