package webtool.test.logic;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.test.TestSuite;

public class WhilePassFailCondition extends WhileCondition {
  
  private static final int VERSION = 1;
  
  /**
   * true ends the loop once a test passes; false ends it once a test fails. The default, true,
   * matches the serialized default.
   */
  private boolean _condition = true;

  public WhilePassFailCondition() {
    super();
  }
  
  public WhilePassFailCondition(int num, TestSuite testSuite) {
    super(num, testSuite);
  }
  
  /**
   * Each context copies _condition when it is created, so later setCondition calls do not affect a
   * context already built.
   */
  FlowConditionContext createContext() {
    return new WhilePassFailConditionContext(this);
  }
  
  public boolean getCondition() {
    return _condition;
  }
  
  public void setCondition(boolean condition) {
    _condition = condition;
  }

  /**
   * {@inheritDoc}
   */
  public boolean usesVariable(TestLogicVariable var) {
    // This condition depends only on test results and reads no variable.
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
  protected void writeExternal(SerializationOutput out) throws IOException {
    // The order is version byte, WhileCondition data, then _condition; readExternal must follow
    // it.
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    out.writeBoolean(_condition, "condition", true);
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
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    // The superclass data sits between this version byte and _condition, so it has to be read
    // here.
    super.readExternal(in);
    switch (version) {
      default:
        throw new UnsupportedVersion(version);
      case 1:
        _condition = in.readBoolean("condition", true);
    }
  }
}
