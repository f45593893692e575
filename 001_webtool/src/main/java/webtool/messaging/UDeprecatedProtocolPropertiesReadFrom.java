package webtool.messaging;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;

import java.io.IOException;

/**
 * Reads the protocol properties that TransportProperties wrote one by one before version 11,
 * when each set was stored on its own rather than inside a ProtocolPropertiesManager. Each set
 * was written by its own writeOn: start marker, class name, body, end marker. The class name in
 * the stream selects the subclass (a SonicMQ set is read by readFromOldJNDI), and the subclass's
 * readExternal reads the older body versions.
 */
final class UDeprecatedProtocolPropertiesReadFrom
{
  private static final String NL_EXPECTED_FOUND = " expected, found ";

  private UDeprecatedProtocolPropertiesReadFrom()
  {
  }

  static NoneTransportProperties readFromOldNone(SerializationInput in, Branch parent)
    throws IOException, ClassNotFoundException
  {
    return (NoneTransportProperties)readFromOld(in, parent, NoneTransportProperties.class);
  }

  /** @return the JMS properties, or the SonicMQ properties when the stream names that class */
  static JNDIProperties readFromOldJNDI(SerializationInput in, Branch parent)
    throws IOException, ClassNotFoundException
  {
    return (JNDIProperties)readFromOld(in, parent, JNDIProperties.class);
  }

  /** The caller sets the protocol, since both WCF variants were written alike. */
  static WcfProperties readFromOldWCF(SerializationInput in, Branch parent)
    throws IOException, ClassNotFoundException
  {
    return (WcfProperties)readFromOld(in, parent, WcfProperties.class);
  }

  static RMIProperties readFromOldRMI(SerializationInput in, Branch parent)
    throws IOException, ClassNotFoundException
  {
    return (RMIProperties)readFromOld(in, parent, RMIProperties.class);
  }

  static TIBCOProperties readFromOldTIBCO(SerializationInput in, Branch parent)
    throws IOException, ClassNotFoundException
  {
    return (TIBCOProperties)readFromOld(in, parent, TIBCOProperties.class);
  }

  static SMTPConnectionProperties readFromOldSMTP(SerializationInput in, Branch parent)
    throws IOException, ClassNotFoundException
  {
    return (SMTPConnectionProperties)readFromOld(in, parent, SMTPConnectionProperties.class);
  }

  static MQProperties readFromOldMQ(SerializationInput in, Branch parent)
    throws IOException, ClassNotFoundException
  {
    return (MQProperties)readFromOld(in, parent, MQProperties.class);
  }

  /**
   * Old streams held a single HTTP set. Its body (HTTPProperties versions before 12) carries no
   * protocol, so it keeps the HTTP 1.0 protocol of the no-argument constructor.
   */
  static HTTPProperties readFromOldHTTP(SerializationInput in, Branch parent)
    throws IOException, ClassNotFoundException
  {
    return (HTTPProperties)readFromOld(in, parent, HTTPProperties.class);
  }

  /**
   * Reads one set in the ProtocolProperties.writeOn layout. A set of another class than
   * expected means the stream is not laid out as an old TransportProperties.
   */
  private static ProtocolProperties readFromOld(SerializationInput in, Branch parent,
    Class<? extends ProtocolProperties> expected)
    throws IOException, ClassNotFoundException
  {
    ProtocolProperties properties = ProtocolProperties.readFrom(in, parent);
    if (!expected.isInstance(properties)) {
      throw new IOException(expected.getName() + NL_EXPECTED_FOUND
        + properties.getClass().getName());
    }
    return properties;
  }
}
