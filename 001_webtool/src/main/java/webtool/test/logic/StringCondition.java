/*
 * A condition on a string test-logic variable that passes when the variable's text equals, or
 * differs from, a stored value. The condition code selects which test. It supplies a
 * StringConditionControl to edit it and a StringActionControl to pick its action. State is saved
 * with a version byte, then the superclass fields, then the code and the value; reading expects
 * that same order.
 */
package webtool.test.logic;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

public class StringCondition extends VariableCondition implements VariableActionMode {
	
	private static final int VERSION = 1;

	/**
	 * Code 0, an equality test, is used when the field is missing from the stream.
	 */
	private static final int DEFAULT_CONDITION = 0;
	
	private int condition = DEFAULT_CONDITION;
	private String value;
	
	public StringCondition(){
		
	}
	
	@Override
	VariableConditionControl createControl()
	{
		return new StringConditionControl(this);
	}
	
	@Override
	Component createActionControl(int mode){
		return new StringActionControl(mode);
	}
		
	public StringCondition(String name, String value, int condition)
	{
		super(name);
		this.value = value;
		this.condition = condition;
	}
	
	// condition 0 tests for equality, condition 1 for inequality
	@Override
	boolean passCondition(TestLogicVariableValue variableValue, BatchContext batchContext)
	{
		boolean ret = false;
		// A string variable is compared through its stored value directly; any other variable kind
		// is first turned into text with the batch context. Any condition code other than 0 or 1
		// makes the test fail. For example, with value "ok", code 1 and variable text "fail", the
		// result is true.
		if(variableValue instanceof TestLogicVariableString){
			TestLogicVariableString str = (TestLogicVariableString) variableValue;
			String compare = str.getValue();
			if(condition == 0){
				ret = compare.equals(value);
			}else if(condition == 1){
				ret = !compare.equals(value);
			}
		}else{
			String str = variableValue.getValue(batchContext);
			ret = passCondition(str);
		}
		return ret;
	}
	/**
	 * Applies the same 0/1 rule to text already resolved from a non-string variable.
	 */
	private boolean passCondition(String compare)
	{
		boolean ret = false;
		if(condition == 0){
			ret = compare.equals(value);
		}else if(condition == 1){
			ret = !compare.equals(value);
		}
		return ret;
	}
	
	@Override
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		// Only the exact current version, 1, is accepted; older or newer streams throw
		// UnsupportedVersion.
		if (version > VERSION || version < VERSION)
			throw new UnsupportedVersion(version);
		// The superclass state sits right after the version byte, which mirrors writeExternal.
		super.readExternal(in);

		switch (version)
		{
			case VERSION:
				condition = in.readInt("condition", DEFAULT_CONDITION);
				value = in.readUTF("value");
				break;
		}
	}

	@Override
	protected void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		// The write order must match readExternal: condition, then value.
		out.writeInt(condition, "condition", DEFAULT_CONDITION);
		out.writeUTF(value, "value");
	}
	
	public int getCondition(){
		return this.condition;
	}
	public void setCondition(int condition){
		this.condition = condition;
	}
	public String getValue(){
		return this.value;
	}
	public void setValue(String value){
		this.value = value;
	}

	
}
