package webtool.test.logic;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.test.TestSuite;

/**
 * While loop condition
 */
public class WhileVariableCondition extends WhileCondition
                                    implements VariableActionMode
{
  /**
   * Stream layouts: 1 has maxLoop only; 2 adds the variable condition before it; 3 adds mode
   * before that; 4 moves maxLoop into the WhileCondition section; 5 writes mode with a default of
   * 1.
   */
  private static final int VERSION = 5;

  private TestLogicVariableCondition variableCondition;
  
  private int mode = 1;
  
  /**
   * Not serialized. It is set to false while reading layouts below 4, so WhileCondition skips its
   * own version byte and maxLoop, which those layouts store later in this section; it stays false
   * afterwards.
   */
  private transient boolean _shouldReadExternal = true;

  public WhileVariableCondition() {
    super();
  }
  
  public WhileVariableCondition(int num, TestSuite testSuite) {
    super(num, testSuite);
    // The no-arg constructor leaves variableCondition unset, for readExternal to fill.
    variableCondition = new TestLogicVariableCondition(this);
  }
  
  public FlowConditionContext createContext()
  {
    return new WhileVariableConditionContext(this);
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean usesVariable(TestLogicVariable var) {
    VariableCondition condition = variableCondition.getVariableCondition();
    // The loop uses the variable whose name matches its condition's name.
    if (condition != null && StringUtil.equals(condition.getName(), var.getName())) {
      return true;
    }
    return false;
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

    // mode and then the variable condition, in the version-5 layout read by readExternal.
    out.writeInt(mode, "mode", 1);
    variableCondition.writeOn(out);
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
    int version = in.readByteVersion();
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    // This must happen before super.readExternal, which asks shouldReadExternal.
    if (version < 4) {
      _shouldReadExternal = false;
    }
    super.readExternal(in);
    switch (version)
    {
      default:
        throw new UnsupportedVersion(version);
      case VERSION : // 5
        mode = in.readInt("mode", 1);
        // fall through
      case 4 :
        // Layout 4 stores mode without a default.
        if (version < 5) {
         mode = in.readInt("mode");
        }
        variableCondition = TestLogicVariableCondition.readFrom(in, this);
        break;
      case 3 :
        mode = in.readInt("mode");
        // fall through
      case 2 :
        variableCondition = TestLogicVariableCondition.readFrom(in, this);
        // fall through
      case 1 :
      {
        int maxLoop = in.readInt("maxLoop");
        setMaxLoop(maxLoop);
        // Layout 1 has no variable condition in the stream, so a fresh one is created.
        if (version == 1) {
          variableCondition = new TestLogicVariableCondition(this);
        }
      }
    }
  }

  /**
   * Get the variable condition
   *
   * @return TestLogicVariableCondition
   */
  public TestLogicVariableCondition getVariableCondition() {
    return variableCondition;
  }

  /**
   * Set the variable condition
   *
   * @param variableCondition TestLogicVariableCondition to set.
   */
  public void setVariableCondition(TestLogicVariableCondition
    variableCondition)
  {
    this.variableCondition = variableCondition;
  }

  /**
   * Get the mode
   * @return the mode
   */
  public int getMode() {
    return mode;
  }

  /**
   * Set the action mode
   *
   * @param mode mode to set
   */
  public void setMode(int mode) {
    this.mode = mode;
  }
  
  protected boolean shouldReadExternal()
  {
    return _shouldReadExternal;
  }
}
