/*
 * Defines a boolean test-logic variable that wraps a TestLogicVariableBoolean value, turns it into
 * a BooleanCondition and edits it through a radio-button control. When stored, it writes its own
 * byte version, then the superclass fields, then the value. readExternal reads in that same order
 * and turns a version 1 plain boolean into the wrapper.
 */
package webtool.test.logic;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class TestLogicBoolean extends TestLogicVariable {
  private static final int VERSION = 2;
  private static final String NL_BOOLEAN = "Boolean";

  private TestLogicVariableBoolean value;
  
  /**
   * Turns another variable into a boolean one, keeping its name and value.
   */
  public TestLogicBoolean(TestLogicVariable base) {
    value = new TestLogicVariableBoolean();
    setName(base.getName());
    setVariableValue(base.getVariableValue());
  }

  public TestLogicBoolean() {
    value = new TestLogicVariableBoolean();
  }

  public TestLogicVariableControl createControl() {
    return new TestLogicBooleanControl(this);
  }

  public VariableCondition createCondition() {
    // Uses the value as it is at call time; later changes to the variable do not reach an existing
    // condition.
    return new BooleanCondition(name, value.getValue());
  }

  public String getType() {
    return NL_BOOLEAN;
  }

  public TestLogicVariableValue getVariableValue() {
    return value;
  }

  protected void readExternal(SerializationInput in)
  throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    // Superclass fields come after this class's version byte, matching writeExternal.
    super.readExternal(in);
    switch (version) {
    case 2:
      value = (TestLogicVariableBoolean) TestLogicVariableBoolean.readFrom(in);
      break;
    case 1:
      // Version 1 stored a plain boolean under "value".
      boolean bool = in.readBoolean("value");
      value = new TestLogicVariableBoolean(bool);
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  protected void writeExternal(SerializationOutput out)
  throws IOException {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    value.writeOn(out);
  }

  /**
   * The new variable gets the name and a copy() of the value.
   */
  public TestLogicVariable copy() {
    TestLogicVariable copy = new TestLogicBoolean();
    copy.setName(getName());
    copy.setVariableValue(getVariableValue().copy());
    return copy;
  }
}
