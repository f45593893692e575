/*
 * Holds a boolean test-logic variable with a current value and an original value. setValue and the
 * constructors set both values. apply(1) toggles only the current value, and resetValue copies the
 * original back over it. Text input is parsed leniently into a boolean. Serialization writes
 * version 3 and can still read older versions 1 and 2.
 */
package webtool.test.logic;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class TestLogicVariableBoolean extends TestLogicVariableValue implements VariableActionMode  {

    private static final int VERSION = 3;

    public static final String NL_TRUE = "true";
    public static final String NL_FALSE = "false";

    public TestLogicVariableBoolean() {
	this(false);
    }

    public TestLogicVariableBoolean(boolean bool) {
	value = bool;
	originalValue = bool;
    }

    public TestLogicVariableBoolean(TestLogicVariableBoolean base) {
	this.value = base.value;
	this.originalValue = base.originalValue;
	setUseLocalValue(base.useLocalValue());
    }
 
    void attemptSetValue(String value) {
	boolean temp = true;
	// A null string, or any text other than "false" (any case, after trimming) or "0", becomes
	// true. For example, " FALSE " gives false, while "no" and null both give true.
	if ((value != null) && ("false".equalsIgnoreCase(value.trim()) || "0".equals(value.trim()))) {
	    temp = false;
	}
	setValue(temp);
    }

    void delegateAttemptSetValue(TestLogicVariableValue val) {
	if(val instanceof TestLogicVariableBoolean) {
	    // Another boolean variable is copied directly. Any other variable type goes through its
	    // context-free string and the parsing rules of attemptSetValue. A null argument leaves
	    // this variable unchanged.
	    setValue(((TestLogicVariableBoolean)val).getValue());
	}
	else if (val != null) {
	    String valString = val.getValue(null);
	    attemptSetValue(valString);
	}
    }

    public void setValue(boolean value) {
        // Both fields are written, so a later resetValue returns to this new value and not to an
        // earlier one.
        this.value = value;
        this.originalValue = value;
    }

    public boolean getValue() {
	return this.value;
    }

    protected String getValue(BatchContext batchContext) {
	return ((value) ? TestLogicVariableBoolean.NL_TRUE : TestLogicVariableBoolean.NL_FALSE);
    }

    public String toString() {
	return getValue(null);
    }

    public boolean equals(Object obj) {
	boolean ret = super.equals(obj);
	if(ret && obj instanceof TestLogicVariableBoolean) {
	    TestLogicVariableBoolean temp = (TestLogicVariableBoolean)obj;
	    // Both the current and the original value must match, on top of the superclass check.
	    // hashCode uses only value, which stays consistent because equal objects share it.
	    ret = (this.value == temp.value) && (this.originalValue == temp.originalValue);
	}
	return ret;
    }

    public int hashCode() {
	return value ? 1 : 0;
    }

    // mode 1 flips the boolean value
    void apply(int mode) {
        if (mode == 1) {
            this.value = !this.value;
        }
    }

    public void resetValue(){
        // This undoes any flips made by apply(1) since the last setValue.
        this.value = this.originalValue;
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
	int vers;
	vers = in.readByteVersion();
	if((vers > VERSION) || (vers < 1) ) {
	    throw new UnsupportedVersion(vers);
	}

	// Versions 1 and 2 were written without superclass data, so the local-value flag is forced to
	// true for them instead of being read.
	if(vers > 2) {
	    super.readExternal(in);
	}
	else {
	    this.setUseLocalValue(true);
	}

	switch(vers) {
	    case 2:
		this.originalValue = in.readBoolean("originalValue");
		break;
	    case 3:
		this.originalValue = in.readBoolean("originalValue");
		break;
	    case 1:
		break;
	    default:
		throw new UnsupportedVersion(vers);
	}
	// The value is read last in every version. Version 1 has no stored original, so the original
	// takes the value read here.
	this.value = in.readBoolean("value");
        if (vers < 2) {
            this.originalValue = this.value;
        }
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
	// The write order must mirror readExternal for version 3: version byte, then superclass data,
	// then originalValue, then value.
	out.writeByteVersion(VERSION);

	super.writeExternal(out);
	out.writeBoolean(this.originalValue, "originalValue");
	out.writeBoolean(this.value, "value");
    }

    public TestLogicVariableValue copy() {
	return new TestLogicVariableBoolean(this);
    }

    private boolean value;
    private boolean originalValue;
}
