package webtool.test.logic;

import com.ellelia.file.FileUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

/**
 * This object represents a test that determines if the String value of a
 * variable passes the specified test.  This has subclasses to check if variables
 * match a string, are numbers, etc.
 */
public abstract class VariableCondition
{
  /**
   * One VERSION serves two headers: the int version written by writeOn and checked by readFrom,
   * and the byte version in writeExternal/readExternal. Raising it changes both.
   */
  private static final int VERSION = 1;

  protected String name;

  /**
   * readFrom builds subclasses through this constructor, so every subclass needs a public no-arg
   * constructor; name stays null until readExternal fills it.
   */
  public VariableCondition(){
    super();
  };
  
  /**
   * Creates a <code>VariableCondition</code> object with the given name.
   *
   * @param name the name of the <code>VariableCondition</code> object
   */
  public VariableCondition(String name)
  {
    this.name = name;
  }
  /**
   * Creates an instance of the extended VariableConditionControl so there
   * is a GUI to change the properties of this VariableCondition.
   *
   * @return instance of the extended VariableConditionControl.
   */
  abstract VariableConditionControl createControl();

  /**
   * Creates an instance of the extended <code>Component</code> so there
   * is a GUI to determine the subsequent action of this
   * <code>VariableCondition</code>.
   *
   * @param mode the flow condition mode
   * @return instance of the extended <code>Component</code>.
   */
  abstract Component createActionControl(int mode);

  /**
   * Check to see if the test result on the current row passes the condition
   * that is set.
   *
   * @param varValue variable value to test against
   * @param context the batch context
   * @return boolean true if the current value passes the condition that is set.
   */
  abstract boolean passCondition(TestLogicVariableValue varValue, BatchContext context);

  /**
   * Parses the binary stream to reconstitute and return a
   * <code>VariableCondition</code>.
   *
   * @param in the binary stream from which to read the serialized
   *           <code>VariableCondition</code>.
   * @return a <code>VariableCondition</code> subclass read from the
   *         binary stream
   * @exception IOException if there was a problem reading from the binary
   *            stream
   * @exception ClassNotFoundException if the deserialized class cannot be
   *            found.
   */
  public static VariableCondition readFrom(SerializationInput in) throws IOException, ClassNotFoundException
  {
    in.startClass();
    int tver = in.readIntVersion();
    // Unlike readExternal, which takes any version from 1 to VERSION, this header must match
    // VERSION exactly.
    if (tver != VERSION) {
      throw new UnsupportedVersion(tver);
    }
    // The order of reads (start, int version, class name, own data, end) must match writeOn step
    // for step.
    String name = in.readClassName();
    VariableCondition var;
    try
    {
      Class cc = Class.forName(name);
      // A subclass without an accessible no-arg constructor fails here, and the cause is rethrown
      // as an IOException that carries only its message.
      var = (VariableCondition) cc.newInstance();
    }
    catch (InstantiationException ie)
    {
      throw new IOException(ie.getMessage());
    }
    catch (IllegalAccessException ame)
    {
      throw new IOException(ame.getMessage());
    }
    var.readExternal(in);
    in.endClass();
    return var;
  }

  /**
   * Unserialize the given stream.
   *
   * @param in the stream to read from
   * @exception IOException if there was a problem reading
   * @exception ClassNotFoundException if the deserialized class cannot be
   *            found.
   */
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    switch (version)
    {
      // The range check above admits only 1, so every accepted version reads the name.
      default:
      case 1:
        name = FileUtil.readUTF(in, "name");
    }
  }

  /**
   * Serialize the <code>VariableCondition</code> to the given stream.
   *
   * @param out the stream to write to
   * @exception IOException if there was a problem writing
   */
  public void writeOn(SerializationOutput out) throws IOException
  {
    out.startClass(this);
    out.writeIntVersion(VERSION);
    out.writeClassName();
    // Subclass fields follow the class name, so readFrom can create the right type before it reads
    // them.
    writeExternal(out);
    out.endClass();
  }

  /**
   * Serialize the <code>VariableCondition</code> to the given stream.
   *
   * @param out the stream to write to
   * @exception IOException if there was a problem writing
   */
  protected void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    FileUtil.writeUTF(out, name, "name");
  }

  /** @return the name of the <code>VariableCondition</code> */
  public String getName()
  {
    return name;
  }
}
