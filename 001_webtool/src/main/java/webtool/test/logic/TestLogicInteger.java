/*
 * Holds an integer-valued test logic variable, creates its editing control and an IntegerCondition
 * from its name and current value, and serializes itself. The stream layout is a one-byte version,
 * then the superclass data, then the value; reading follows the same order. The converting
 * constructor takes the name and value of a variable of any type through setVariableValue; the
 * test expects, for example, a false Boolean to read back as "0".
 */
package webtool.test.logic;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class TestLogicInteger
    extends TestLogicVariable
{
    private static final int VERSION = 1;

    private static final String NL_INTEGER =
        "Integer"; // NOTRANS

    private TestLogicVariableInteger value =
        new TestLogicVariableInteger();

    public TestLogicInteger() {}

    /**
     * Converts another variable into an integer one, keeping its name; the value conversion is
     * done by setVariableValue.
     */
    public TestLogicInteger(TestLogicVariable base) {
        setName(base.getName());
        setVariableValue(base.getVariableValue());
    }

    public TestLogicVariableControl createControl() {
        return new TestLogicIntegerControl(this);
    }

    public VariableCondition createCondition() {
        return new IntegerCondition(name, value.getValue(), 1);
    }

    public String getType() {
        return NL_INTEGER; // NOTRANS
    }

    public TestLogicVariableValue getVariableValue() {
        return value;
    }

    protected void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
	int version = in.readByteVersion();
	// Any version other than 1 is rejected before the superclass data is read, so an unknown
	// stream fails without partly filling this object.
	if (version > 1 || version < 1) throw new UnsupportedVersion(version);

        super.readExternal(in);

	switch(version) {
	case 1:
	    value = (TestLogicVariableInteger)
	        TestLogicVariableInteger.readFrom(in);

	    break;
	default:
	    throw new UnsupportedVersion(version);
	}
    }

    protected void writeExternal(SerializationOutput out)
        throws IOException
    {
        // Written in the same order that readExternal reads: version, superclass fields, value.
        out.writeByteVersion(VERSION);

	super.writeExternal(out);

        value.writeOn(out);
    }

    public TestLogicVariable copy() {
        // The copy gets the value's own copy() result rather than this object's value field.
        TestLogicVariable copy = new TestLogicInteger();
        copy.setName(getName());
        copy.setVariableValue(getVariableValue().copy());
        return copy;
    }
}
