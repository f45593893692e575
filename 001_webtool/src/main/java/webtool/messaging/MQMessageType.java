package webtool.messaging;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * The MQ message type (MQMD MsgType) of a message to put: datagram, request, reply or report.
 */
public class MQMessageType
{
  private static final int VERSION = 1;

  private static final int[] TYPES = { MQC.MQMT_DATAGRAM, MQC.MQMT_REQUEST, MQC.MQMT_REPLY, MQC.MQMT_REPORT };

  private static final String[] NAMES = { "Datagram", "Request", "Reply", "Report" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

  private int type;

  /**
   * A datagram: a message that expects no reply.
   */
  public MQMessageType()
  {
    this(MQC.MQMT_DATAGRAM);
  }

  public MQMessageType(int type)
  {
    setType(type);
  }

  /**
   * @return the MQMT_* value of the type
   */
  public int getType()
  {
    return type;
  }

  /**
   * @param type one of the MQMT_* values; any other value is refused
   */
  public void setType(int type)
  {
    for (int i = 0; i < TYPES.length; i++) {
      if (TYPES[i] == type) {
        this.type = type;
        return;
      }
    }
    throw new IllegalArgumentException(Integer.toString(type));
  }

  /**
   * @return the names of the types, in the order of {@link #getTypeValues()}
   */
  public static String[] getTypeNames()
  {
    return NAMES.clone();
  }

  public static int[] getTypeValues()
  {
    return TYPES.clone();
  }

  public String toString()
  {
    for (int i = 0; i < TYPES.length; i++) {
      if (TYPES[i] == type) {
        return NAMES[i];
      }
    }
    return Integer.toString(type);
  }

  public boolean equals(Object o)
  {
    return o instanceof MQMessageType && ((MQMessageType)o).type == type;
  }

  public int hashCode()
  {
    return type;
  }

  public void writeOn(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    out.writeInt(type, "type");
  }

  public static MQMessageType readFrom(SerializationInput in) throws IOException
  {
    int version = in.readByteVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    return new MQMessageType(in.readInt("type"));
  }
}
