/*
 * Abstract named test-suite variable that keeps its own name and hands storage, reset and
 * data-source checks to the TestLogicVariableValue from the subclass's getVariableValue(). writeOn
 * emits an int version, the concrete class name and then writeExternal's byte version and name.
 * readFrom reverses that by creating the named class reflectively and calling its readExternal.
 * When a BatchContext is given, reads are logged to its TopBatchContext after fetching and writes
 * before applying.
 */
package webtool.test.logic;

import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchContextTestSuiteVariable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.NamedObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;

public abstract class TestLogicVariable implements BatchContextTestSuiteVariable, NamedObject {
	private static final int VERSION = 1;

	/**
	 * Rebuilds whichever subclass was written by loading the stored class name with Class.forName
	 * and calling its no-argument constructor, so every concrete subclass needs one. Instantiation
	 * and access failures become an IOException carrying only the original message.
	 */
	public static TestLogicVariable readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		in.startClass();

		int classVersion = in.readIntVersion();
		if (classVersion != VERSION) {
			throw new UnsupportedVersion(classVersion);
		}
		String name = in.readClassName();

		TestLogicVariable variable;
		try {
			Class tlvClass = Class.forName(name);
			variable = (TestLogicVariable)tlvClass.newInstance();
		}
		catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		}
		catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}

		// readExternal, possibly overridden, runs between startClass and endClass, so fields must
		// be read in the order writeExternal wrote them.
		variable.readExternal(in);

		in.endClass();

		return variable;
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		if ((version > VERSION) || (version < 1)) {
			throw new UnsupportedVersion(version);
		}
		switch (version) {
			// Any version that passes the range check falls through to the version 1 layout, which
			// holds only the name.
			default:
			case 1:
				name = in.readUTF("name", NL_X);
		}
	}

	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);

		out.writeIntVersion(VERSION);
		out.writeClassName();

		writeExternal(out);

		out.endClass();
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);

		out.writeUTF(name, "name", NL_X);
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	// this doesn't match up with hashcode
	public boolean equals(Object obj) {
		if (! (obj instanceof TestLogicVariable)) {
			return false;
		}
		TestLogicVariable other = (TestLogicVariable)obj;
		if (StringUtil.equals(name, other.name) &&
				Util.equals(getVariableValue(), other.getVariableValue()) &&
				Util.equals(getType(), other.getType())) {
			return true;
		}
		return false;
	}

	public final String toString() {
		return getValue(null);
	}

	public final String getValue() {
		return getValue(null);
	}

	public final boolean useLocalValue() {
		return getVariableValue().useLocalValue();
	}

	/**
	 * Fetches first and then logs with get=true, so the log records the string the caller actually
	 * received.
	 */
	public final String getValue(BatchContext batchContext) {
		String value = getVariableValue().getValue(batchContext);
		logValue(value, batchContext, true);
		return value;
	}

	private void logValue(String value, BatchContext batchContext, boolean get) {
		if (batchContext != null) {
			TopBatchContext tbc = batchContext.getTopBatchContext();
			if (tbc != null) {
				tbc.logTestVariableValue(name, value, get);
			}
		}
	}

	public final void setValue(String value) {
		setValue(value, null);
	}

	/**
	 * The requested string is logged before attemptSetValue may coerce it, so the log can differ
	 * from what is stored; with a boolean value, "yes" is logged but true is kept.
	 */
	public final void setValue(String value, BatchContext batchContext) {
		logValue(value, batchContext, false);
		getVariableValue().attemptSetValue(value);
	}

	public final void resetValue() {
		getVariableValue().resetValue();
	}

	public abstract TestLogicVariableControl createControl();

	public abstract String getType();

	public abstract TestLogicVariableValue getVariableValue();

	public final void setVariableValue(TestLogicVariableValue obj) {
		getVariableValue().attemptSetValue(obj);
	}

	public abstract VariableCondition createCondition();

	public final boolean usesDataSource(String dataSourceName) {
		return getVariableValue().usesDataSource(dataSourceName);
	}

	protected String name = NL_X;
	private static final String NL_X = "x";

	public abstract TestLogicVariable copy();
}
