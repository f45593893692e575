/*
 * Optional gate on a test step that holds at most one VariableCondition. The step passes unless
 * that condition, checked against the batch variable of the same name, fails. The provider
 * supplies the variables offered as candidates and is not serialized; readFrom takes it from the
 * caller. The data nests an outer int version of 1 around an inner byte version of 2, and version
 * 1 data stored a whole variable from which a condition is derived on read.
 */
package webtool.test.logic;

import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import webtool.test.TestBatchContext;

public class TestLogicVariableCondition {
	private static final int VERSION = 2;

	public TestLogicVariableCondition() {

	}

	public TestLogicVariableCondition(TestLogicVariableProvider provider) {
		this.provider = provider;
	}

	/**
	 * Returns null when the provider has no variable map, otherwise one fresh condition per
	 * variable in the map's iteration order; an empty map gives an empty vector.
	 */
	public Vector<VariableCondition> getAvailableConditions() {
		//check if hashmap is null
		Vector<VariableCondition> ret = null;
		HashMap availableVariables = provider.getVariables();
		if (availableVariables != null) {
			ret = new Vector<VariableCondition>();
			Iterator it = availableVariables.values().iterator();
			while (it.hasNext()) {
				TestLogicVariable tlv = (TestLogicVariable)it.next();
				ret.add(tlv.createCondition());
			}
			return ret;
		}
		return ret;
	}

	public TestLogicVariableConditionControl createControl() {
		return new TestLogicVariableConditionControl(this);
	}

	/**
	 * No condition, or a condition naming a variable the batch lacks, counts as a pass; the
	 * missing variable is only logged through AppLogger.firewall.
	 */
	public boolean passTestLogic(TestBatchContext batchContext) {
		boolean ret = true;
		if (variableCondition != null) {
			TestLogicVariable var = batchContext.getVariable(variableCondition.getName());
			if(var != null) {
				ret = variableCondition.passCondition(var.getVariableValue(), batchContext);
			}
			else {
				AppLogger.firewall("TestLogicVariable " + variableCondition.getName() + " not found!");
			}
		}
		return ret;
	}

	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeIntVersion(1);
		out.writeClassName();

		writeExternal(out);

		out.endClass();
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		out.writeBoolean(variableCondition != null, "variableCondition");
		if (variableCondition != null) {
			variableCondition.writeOn(out);
		}
	}

	public static TestLogicVariableCondition readFrom(SerializationInput in, TestLogicVariableProvider parent) throws IOException, ClassNotFoundException {
		in.startClass();
		int tver = in.readIntVersion();
		// writeOn writes the literal 1 as the outer version, one less than the inner VERSION, so
		// only that value is accepted here.
		if (tver != VERSION - 1) {
			throw new UnsupportedVersion(tver);
		}
		String name = in.readClassName();

		TestLogicVariableCondition condition;
		try {
			Class conditionClass = Class.forName(name);
			condition = (TestLogicVariableCondition)conditionClass.newInstance();
		}
		catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		}
		catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}

		// The transient provider is not in the data, so it is restored from the caller's parent.
		condition.provider = parent;

		condition.readExternal(in);
		in.endClass();

		return condition;
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		if ((version > VERSION) || version < 1) {
			throw new UnsupportedVersion(version);
		}
		switch (version) {
		default:
		case 2:
			if (in.readBoolean("variableCondition")) {
				this.variableCondition = VariableCondition.readFrom(in);
			}
			break;

		// In the old format a whole TestLogicVariable was saved, and the condition it creates
		// becomes this condition.
		case 1:
			if (in.readBoolean("variableCondition")) {
				TestLogicVariable variable = TestLogicVariable.readFrom(in);
				this.variableCondition = variable.createCondition();
			}
			break;
		}

	}

	boolean isActive() {
		if (variableCondition != null) {
			return true;
		}
		else {
			return false;
		}
	}

	transient private TestLogicVariableProvider provider;

	public VariableCondition getVariableCondition() {
		return variableCondition;
	}

	public void setVariableCondition(VariableCondition variableCondition) {
		this.variableCondition = variableCondition;
	}

	private VariableCondition variableCondition;
}
