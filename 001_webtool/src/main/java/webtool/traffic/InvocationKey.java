/*
 * Labels an invocation with a sequence number and a description, and orders keys by sequence
 * number alone. It is persisted the same way as Invocation: writeOn wraps an envelope (version 1
 * plus the class name) around a body from writeExternal. readExternal can still read bodies of
 * versions 1 to 3.
 */
package webtool.traffic;

import com.ellelia.file.FileUtil;
import com.ellelia.util.IntegerUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.Serializable;

public class InvocationKey
        implements Comparable<InvocationKey>,
                   Serializable
{

  public static final int VERSION = 3;

  ///////////////////////// G U I  Text ////////////////////
  private final static String NL_EMPTY = "";
  //////////////////////////////////////////////////////////

  int seqNum;

  /**
   * Never null: both the constructor and setDescription turn null into the empty string.
   */
  private String description = NL_EMPTY;

  InvocationKey()
  {
  }

  InvocationKey(String description)
  {
    this.description = (description != null ? description : NL_EMPTY);
  }

  @Override
  public int compareTo(InvocationKey other)
  {
    // The description plays no part, so keys with equal seqNum compare as 0.
    return IntegerUtil.compare(seqNum, other.seqNum);
  }

  public void setSeqNum(int i)
  {
    this.seqNum = i;
  }

  public void setDescription(String s)
  {
    this.description = (s != null ? s : NL_EMPTY);
  }

  public int getSeqNum()
  {
    return seqNum;
  }

  public String getDescription()
  {
    return description;
  }

  @Override
  public String toString()
  {
    return seqNum + ". " + description;
  }

  //////////////////////////////////////////////
  // Serializable
  /////////////////////////////////////////////

  static public InvocationKey readFrom(SerializationInput in)
      throws IOException, ClassNotFoundException
  {
    in.startClass();
    final int version;
    version = in.readByteVersion();
    // The envelope version is always 1; the body has its own version, checked in readExternal.
    if (version != 1)
    {
      throw new UnsupportedVersion(version);
    }
    String name = in.readClassName();
    InvocationKey invocationKey;
    try
    {
      Class<?> invocationKeyClass = Class.forName(name);
      invocationKey = (InvocationKey)invocationKeyClass.newInstance();
    }
    catch (InstantiationException e)
    {
      throw new IOException(e.getMessage());
    }
    catch (IllegalAccessException e)
    {
      throw new IOException(e.getMessage());
    }

    // Read in subclass content.
    invocationKey.readExternal(in);
    in.endClass();
    return invocationKey;
  }

  final public void writeOn(SerializationOutput out)
      throws IOException
  {
    out.startClass(this);
    out.writeByteVersion(1); // Version of this produced code: 1
    out.writeClassName();
    // Execute subclass code to either write to our byte
    // array output or write to the stream.
    writeExternal(out);
    out.endClass();
  }

  @SuppressWarnings("deprecation")
  protected void readExternal(SerializationInput in)
      throws IOException, ClassNotFoundException
  {
    final int version = in.readByteVersion();
    if (version > VERSION || version < 1)
    {
      throw new UnsupportedVersion(version);
    }
    switch(version)
    {
      case 1:
        break;
      // Case 3 falls through into case 2, where the version < 3 guard keeps the description from
      // being read a second time.
      case 3:
        description = in.readUTF("description", NL_EMPTY);
      case 2:
        if (version < 3) // work around to read older invocation files
        {
          // Version 2 files are read through FileUtil.readUTF, and a null result becomes the empty
          // string.
          description = FileUtil.readUTF(in, "description", NL_EMPTY); // try utf string
          if (description == null)
          {
            description = NL_EMPTY;
          }
        }
        break;
      default:
        throw new UnsupportedVersion(version);
    }
    if (version < 2)
    {
      // Version 1 bodies hold the description after the switch, read with no default.
      description = in.readUTF("description");
    }
    // seqNum comes last in every version, matching writeExternal.
    seqNum = in.readInt("seqNum");
  }

  protected void writeExternal(SerializationOutput out)
      throws IOException
  {
    // Always writes the newest layout (VERSION 3), so older layouts are only ever read.
    out.writeByteVersion(VERSION);
    out.writeUTF(description, "description", NL_EMPTY);
    out.writeInt(seqNum, "seqNum");
  }
}
