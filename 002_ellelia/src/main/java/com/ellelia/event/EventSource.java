package com.ellelia.event;

import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Base for serialized event sources: readFrom and writeOn frame the data with a version and class
 * name, and readExternal and writeExternal carry the instance fields.
 */
public abstract class EventSource implements RelocatableBranch
{

  private static final String NL_WEBTOOL_CLASS_NAME = "webtool.eventmonitor.StubEventSource";
  private static final String NL_COM_PARASOFT_CLASS_NAME = "com.ellelia.event.StubEventSource";
  private static final int VERSION = 1;

  private static final int DEFAULT_MODE = EventProducer.PATTERN_UNDEFINED;

  /**
   * Event production pattern, one of the <code>EventProducer.PATTERN_*</code> values.
   */
  protected int _mode = DEFAULT_MODE;

  /**
   * points to parent branch (transient).
   * 
   * @see com.ellelia.util.Branch#getParentBranch()
   * @see com.ellelia.util.Branch#setParentBranch(com.ellelia.util.Branch)
   */
  protected transient Branch _parent;

  /**
   * Returns module's label. Should be equivalent to module's type.
   * 
   * @see com.ellelia.util.Branch#getLabel()
   */
  public abstract String getLabel();

  /**
   * Returns module's description information.
   * 
   * @see com.ellelia.util.Branch#getDescription()
   */
  public abstract String getDescription();

  /**
   * Defines whether or not the module is ready to be executed.
   */
  public abstract boolean isReady();

  // implements Branch

  @Override
  public Branch getParentBranch()
  {
    return _parent;
  }

  @Override
  public void setParentBranch(Branch parent)
  {
    _parent = parent;
  }

  // public methods

  public int getPattern()
  {
    return _mode;
  }

  public void setPattern(int mode)
  {
    _mode = mode;
  }

  /**
   * Reads the class frame, requires an int version exactly equal to VERSION, instantiates the
   * stored class, sets the parent, then reads the instance data.
   */
  public static EventSource readFrom(SerializationInput in, Branch parent)
      throws IOException, ClassNotFoundException
  {
    in.startClass();
    int tver = in.readIntVersion();
    if (tver != VERSION)
    {
      throw new UnsupportedVersion(tver);
    }

    String name = in.readClassName();
    EventSource src;
    if (NL_COM_PARASOFT_CLASS_NAME.equals(name))
    {
      // data source is in webtools package, not here.
      name = NL_WEBTOOL_CLASS_NAME;
    }

    try
    {
      @SuppressWarnings("unchecked")
      Class<? extends EventSource> clazz = (Class<? extends EventSource>) Class.forName(name);
      // Needs an accessible no-arg constructor; those failures become an IOException carrying only
      // the message, while ClassNotFoundException propagates as is.
      src = clazz.newInstance();
    }
    catch (InstantiationException ex)
    {
      throw new IOException(ex.getMessage());
    }
    catch (IllegalAccessException ex)
    {
      throw new IOException(ex.getMessage());
    }

    // The parent is set before readExternal so it is already in place while subclasses read their
    // own data.
    src.setParentBranch(parent);
    src.readExternal(in);
    in.endClass();

    return src;
  }

  /**
   * Mirror of readFrom: class frame, int version, class name, then instance data.
   */
  public void writeOn(SerializationOutput out)
      throws IOException
  {
    out.startClass(this);
    out.writeIntVersion(VERSION);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  /**
   * Returns a string representation of the source.
   * 
   * @return represents the label of the source
   */
  @Override
  public String toString()
  {
    return getLabel();
  }

  // protected methods

  /**
   * Reads local data of the instance.
   * 
   * @param in  the {@link com.ellelia.util.SerializationInput SerializationInput} used for reading data.
   * @exception IOException          throw if an I/O error occurs.
   * @exception ClassNotFoundException  thrown if class not found.
   */
  protected void readExternal(SerializationInput in)
      throws IOException, ClassNotFoundException
  {
    // This byte version is separate from the int frame version; only 1 through VERSION are
    // accepted.
    int gotVersion = in.readByteVersion();
    if (!(gotVersion <= VERSION && gotVersion >= 1))
      throw new UnsupportedVersion(gotVersion);

    switch (gotVersion)
    {
    case 1:
      // read mode
      _mode = in.readInt("mode", DEFAULT_MODE);
      break;
    default:
      throw new UnsupportedVersion(gotVersion);
    }
  }

  /**
   * Writes the instance on the specified stream.
   * 
   * @param out the {@link com.ellelia.util.SerializationOutput SerializationOutput} used for writing data.
   * @exception IOException  throw if an I/O exception occurs.
   */
  protected void writeExternal(SerializationOutput out)
      throws IOException
  {
    // write version first
    out.writeByteVersion(VERSION);

    // write mode
    out.writeInt(_mode, "mode", DEFAULT_MODE);
  }
}
