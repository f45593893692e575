package webtool.loadtest.sim.remote.socket;

import static org.junit.Assert.assertEquals;

import com.ellelia.simulator.UnresolvedReferenceException;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.SerializationOutput;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import webtool.app.message.WebtoolMessage;

/**
 * Load-test agent: a reply the agent writes is read back by the controller with its
 * payload, also when the payload's class has no constructor without arguments.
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
}
