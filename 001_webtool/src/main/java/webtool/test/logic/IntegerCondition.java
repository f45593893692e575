package webtool.test.logic;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

/**
 * Compares the variable's value (left) with the stored value (right) using the operator coded by
 * condition.
 */
public class IntegerCondition extends VariableCondition implements VariableActionMode {
  private static final int VERSION = 1;

  // default values:
  private static final int DEFAULT_CONDITION = 0; // EQUAL

  // comparison used: 0 ==, 1 !=, 2 <, 3 <=, 4 >, 5 >=
  private int condition = DEFAULT_CONDITION;

  // integer to compare value to. if string is encountered, it will be parsed for a number
  private int value = 0;

  public IntegerCondition() {
  }

  @Override
  VariableConditionControl createControl() {
    return new IntegerConditionControl(this);
  }

  @Override
  Component createActionControl(int mode) {
    return new IntegerActionControl(mode);
  }

  public IntegerCondition(String name, int value, int condition) {
    super(name);
    this.value = value;
    this.condition = condition;
  }

  @Override
  boolean passCondition(TestLogicVariableValue variableValue, BatchContext batchContext) {
    boolean ret = false;
    if( variableValue instanceof TestLogicVariableInteger ) {
      TestLogicVariableInteger integer = (TestLogicVariableInteger)variableValue;
      int compare = integer.getValue();
      ret = passCondition(compare);
    }
    else {
      // get value as string if value isn't of TestLogicVariableInteger format,
      // turn it into integer to compare with value stored in this object
      String str = variableValue.getValue(batchContext);
      // A value that does not parse as an int, such as "3.5", " 7", an empty string or null, makes
      // the condition fail instead of throwing.
      try {
        int compare = Integer.parseInt(str);
        ret = passCondition(compare);
      }
      catch( NumberFormatException e ) {
      }
    }
    return ret;
  }

  // returns true if the compare value passes the appropriate condition
  // statement when compared with value of this object
  private boolean passCondition(int compare) {
    boolean ret = false;

    // Example: condition 2 with value 10 passes for 7 (7 < 10) and fails for 10. A code outside 0
    // to 5 never passes.
    if( condition == 0 )
      ret = (compare == value);
    else if( condition == 1 )
      ret = (compare != value);
    else if( condition == 2 )
      ret = (compare < value);
    else if( condition == 3 )
      ret = (compare <= value);
    else if( condition == 4 )
      ret = (compare > value);
    else if( condition == 5 )
      ret = (compare >= value);

    return ret;
  }

  @Override
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    // SERIALIZED FIELDS:
    // int condition;
    // int value;

    int version = in.readByteVersion();
    // Out-of-range versions are refused before the superclass reads anything.
    if( version > VERSION || version < 1 ) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);

    switch( version ) {
      case 1:
        // Reading and writing both pass DEFAULT_CONDITION as the default. Keep them the same so
        // stored conditions read back unchanged.
        condition = in.readInt("condition", DEFAULT_CONDITION);
        value = in.readInt("value");
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  @Override
  protected void writeExternal(SerializationOutput out) throws IOException {
    // The order must mirror readExternal: version byte, superclass fields, condition, value.
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    out.writeInt(condition, "condition", DEFAULT_CONDITION);
    out.writeInt(value, "value");
  }

  public int getCondition() {
    return condition;
  }

  public void setCondition(int condition) {
    this.condition = condition;
  }

  public int getValue() {
    return value;
  }

  public void setValue(int value) {
    this.value = value;
  }
}
