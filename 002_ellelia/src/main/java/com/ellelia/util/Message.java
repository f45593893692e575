package com.ellelia.util;

import java.io.IOException;
import java.util.Vector;

/**
 * The abstract base class for all messages. This class is intended for
 * sub-classing only, not for direct use.
 * <p>
 * Messages must be able to externalize themselves to streams.
 * </p>
 */
public abstract class Message
{
  /**
   * Returns true if the life span of the message is short.
   *
   * <p> By default, returns true.
   */
  public boolean isVolatile () { return true; }

  /**
   * Returns a Vector describing the data of the message.
   *
   * <p> By default, returns an empty Vector.
   */
  public Vector enumerate () { return new Vector<>(); }

/**
 * Returns a specific field from the Message.
 *
 * <p> If the field doesn't exist, or is not supported by the specific Message,
 * null is returned. Thus, a return of null does not explicitly indicate
 * that the field has a null value.
 */
public abstract Object lookup (String field_name);

/**
 * Constructs the Message using an externalized version of the message.
 */
public static Message readFrom (SerializationInput in) throws IOException, ClassNotFoundException
  {
    Message msg = null;
    in.startClass ();

    String className = in.readClassName ();
    try
    {
      // The class needs an accessible no-argument constructor. Any reflection failure is wrapped
      // in an IOException.
      msg = (Message)Class.forName (className).newInstance ();
    }
    catch (Exception e)
    {
      throw new IOException (e);
    }

    // readExternal and writeExternal in subclasses must consume the same fields in the same order,
    // starting with this version.
    msg.readExternal (in);
    in.endClass ();

    return msg;
  }

public void writeOn (SerializationOutput out) throws IOException
  {
    out.startClass (this);
    // The class name precedes the data so that readFrom can instantiate the class before reading
    // its fields.
    out.writeClassName ();
    writeExternal (out);
    out.endClass ();
  }

  /**
   * Serialization: constant value that is the version of the serialized
   * Message, used during de-serialization.
   */
  private final static int version = 1;

public void readExternal (SerializationInput in) throws IOException
  {
    // Only version 1 is accepted; any other value throws UnsupportedVersion.
    int inVersion = in.readIntVersion ();
    switch (inVersion)
    {
      case 1:
        break;
      default:
        throw new UnsupportedVersion (inVersion);
    }
  }

public void writeExternal (SerializationOutput out) throws IOException
  {
    out.writeIntVersion (version);
  }
}
