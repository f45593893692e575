/*
 * Holds a string-valued test logic variable, creates its editing control and a StringCondition
 * from its name and current value, and serializes itself. The stream layout is a one-byte version,
 * then the superclass data, then the value; reading follows the same order. The converting
 * constructor takes the name and value of a variable of any type through setVariableValue; the
 * test expects a Boolean false to become "false" and 26537 to become "26537".
 */
package webtool.test.logic;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class TestLogicString
    extends TestLogicVariable
{
    private static final String NL_STRING =
        "String"; // NOTRANS

    private static final int VERSION = 1;

    private TestLogicVariableString value =
        new TestLogicVariableString();

    public TestLogicString() {
    }

    /**
     * Converts another variable into a string one, keeping its name; setVariableValue does the
     * value conversion.
     */
    public TestLogicString(TestLogicVariable base) {
        setName(base.getName());
        setVariableValue(base.getVariableValue());
    }

    public TestLogicVariableControl createControl() {
        return new TestLogicStringControl(this);
    }

    public VariableCondition createCondition() {
        return new StringCondition(name, value.getValue(), 1);
    }

    public String getType() {
        return NL_STRING; // NOTRANS
    }

    public TestLogicVariableValue getVariableValue() {
        return value;
    }

    protected void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
	// Only version 1 is accepted, and the check comes before the superclass data is read, so an
	// unknown stream fails early.
	if (version > 1 || version < 1) throw new UnsupportedVersion(version);

	super.readExternal(in);

	switch(version) {
	case 1:
	    value = (TestLogicVariableString)
	        TestLogicVariableString.readFrom(in);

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
        TestLogicVariable copy = new TestLogicString();
        copy.setName(getName());
        copy.setVariableValue(getVariableValue().copy());
        return copy;
    }
}
