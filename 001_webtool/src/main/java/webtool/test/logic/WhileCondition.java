package webtool.test.logic;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.test.TestSuite;

public abstract class WhileCondition extends FlowCondition {
  
  private static final int VERSION = 1;
  
  /**
   * Starts at 1. The constructor ignores values of zero or less, but setMaxLoop accepts any int.
   */
  private int maxLoop = 1;
  
  public WhileCondition() {
    super();
  }
  
  public WhileCondition(int num, TestSuite testSuite) {
    super(testSuite);
    if (num > 0) {
      maxLoop = num;
    }
  }
  
  public int getMaxLoop() {
    return maxLoop;
  }

  public void setMaxLoop(int whileLoop) {
    maxLoop = whileLoop;
  }

  // *************************************************************************
  // Serializable

  /**
   * Writes the object to the given stream. This object will get written out as
   * byte data.
   *
   * @param out
   *          the stream to write to
   * @exception IOException
   *              if there was a problem writing
   */
  protected void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);

    // maxLoop is written after the superclass data; readExternal reads it in that same position.
    out.writeInt(maxLoop, "maxLoop", 1);
  }

  /**
   * Reads this object in from the input stream. This method must contain the
   * same logic of the writeExternal method so that both
   * reading and writing correspond exactly.
   *
   * @param in the stream to read from
   * @exception IOException if there was a problem reading
   * @exception ClassNotFoundException if cannot find the class
   */
  protected void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    // Subclasses return false for streams that lack this class's version byte and maxLoop. The
    // superclass data is still read, and maxLoop keeps its current value.
    boolean shouldReadExternal = shouldReadExternal();
    int version = 0;
    if (shouldReadExternal) {
      version = in.readByteVersion();
      if (version > VERSION || version < 1) {
        throw new UnsupportedVersion(version);
      }
    }
    super.readExternal(in);

    if (shouldReadExternal)
      switch (version)
      {
        default:
          throw new UnsupportedVersion(version);
        case 1:
          maxLoop = in.readInt("maxLoop", 1);
      }
  }
  
  protected boolean shouldReadExternal()
  {
    return true;
  }
}
