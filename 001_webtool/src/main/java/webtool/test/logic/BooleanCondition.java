/*
 * Passes when a variable's value equals a stored boolean, supplies the Swing controls that edit
 * it, and saves that boolean after the base-class fields in a versioned stream.
 */
package webtool.test.logic;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

public class BooleanCondition extends VariableCondition {
  private static final int VERSION = 1;

  private boolean condition;

  public BooleanCondition() {
  }

  public BooleanCondition(String name, boolean bool) {
    super(name);
    this.condition = bool;
  }

  @Override
  boolean passCondition(TestLogicVariableValue variableValue, BatchContext batchContext) {
    boolean ret = false;
    // Boolean variables are compared directly; any other value is read as text and parsed, so only
    // "true" in any letter case counts as true, and "yes" or an empty string counts as false.
    if( variableValue instanceof TestLogicVariableBoolean ) {
      TestLogicVariableBoolean bool = (TestLogicVariableBoolean)variableValue;
      ret = condition == bool.getValue();
    }
    else {
      // get value as string if value isn't of TestLogicVariableBoolean format,
      // turn it into boolean to compare with condition
      String str = variableValue.getValue(batchContext);
      ret = condition == Boolean.parseBoolean(str);
    }
    return ret;
  }

  @Override
  VariableConditionControl createControl() {
    return new BooleanConditionControl(this);
  }

  @Override
  Component createActionControl(int mode) {
    return new BooleanActionControl(mode);
  }

  @Override
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    // SERIALIZED FIELDS:
    // boolean condition;

    int version = in.readByteVersion();
    // The version is checked before super.readExternal, so an unknown version stops reading before
    // any base-class fields are consumed.
    if( version > VERSION || version < 1 ) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);

    switch( version ) {
      case 1:
        condition = in.readBoolean("condition");
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  @Override
  protected void writeExternal(SerializationOutput out) throws IOException {
    // The write order is version byte, then base fields, then the boolean, which matches the order
    // readExternal reads them; changing one side without the other would misread saved conditions.
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    out.writeBoolean(condition, "condition");
  }

  public boolean getCondition() {
    return condition;
  }

  public void setCondition(boolean condition) {
    this.condition = condition;
  }
}
