/*
 * Defines a "Data Source" test-logic variable that holds a TestLogicVariableDataSource value. Its
 * condition is a StringCondition built from the variable name alone, and it has no editor control.
 * When stored, it writes its own byte version, then the superclass fields, then the value.
 * readExternal mirrors that order, and version 1 is the only format accepted.
 */
package webtool.test.logic;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class TestLogicDataSource extends TestLogicVariable {
  private static final String NL_DATA_SOURCE = "Data Source";
  private static final int VERSION = 1;
  private TestLogicVariableDataSource _value;

  public TestLogicDataSource() {
    _value = new TestLogicVariableDataSource();
  }

  /**
   * Only another data source can serve as the base; its name and value are taken over.
   */
  public TestLogicDataSource(TestLogicDataSource base) {
    _value = new TestLogicVariableDataSource();
    setName(base.getName());
    setVariableValue(base.getVariableValue());
  }

  public VariableCondition createCondition() {
    // The condition uses only the name, an empty string and 1, whatever the current value.
    return new StringCondition(name, "", 1);
  }

  public TestLogicVariableControl createControl() {
    // No editor exists for this type, so callers must handle a null control.
    return null;
  }

  public String getType() {
    return NL_DATA_SOURCE;
  }

  public TestLogicVariableValue getVariableValue() {
    return _value;
  }

  protected void readExternal(SerializationInput in)
  throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    // Superclass fields come after the version byte, matching writeExternal.
    super.readExternal(in);
    switch (version) {
    case 1:
      _value = (TestLogicVariableDataSource) TestLogicVariableDataSource.readFrom(in);
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  protected void writeExternal(SerializationOutput out)
  throws IOException {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    _value.writeOn(out);
  }

  /**
   * The new variable gets the name and a copy() of the value.
   */
  public TestLogicVariable copy() {
    TestLogicVariable copy = new TestLogicDataSource();
    copy.setName(getName());
    copy.setVariableValue(getVariableValue().copy());
    return copy;
  }
}
