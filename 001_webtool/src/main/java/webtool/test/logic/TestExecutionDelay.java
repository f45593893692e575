/*
 * Holds a test's execution delay and whether it applies only when the test runs inside a scenario.
 * The delay is kept as text. It is passed through the variable resolver and parsed into a
 * non-negative long each time it is queried. Persistence uses the same class envelope as the other
 * logic objects. readExternal also accepts the older version-1 layout, in which the delay was a
 * long.
 */
package webtool.test.logic;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;

import java.io.IOException;
import java.text.ParseException;

import webtool.test.Test;

public class TestExecutionDelay implements Branch {

	private static final int VERSION = 2;
	
	/**
	 * Text rather than a number, because getDelay runs it through VariableResolverUtil.resolve
	 * before parsing.
	 */
	private String delay = "0";
	private boolean scenarioDelayOnly = true;
	private Branch parentBranch;
	
	/**
	 * Creates a delay without a parent branch. When created reflectively in readFrom,
	 * the parent branch is set to the parent test right away.
	 */
	@Deprecated
	public TestExecutionDelay(){
		
	}
	
	/**
	 * @param parent parent branch
	 */
	public TestExecutionDelay(Branch parent){
		// The parent branch is passed to the resolver as this object's parent in getDelay.
		parentBranch = parent;
	}
	
	public String getDelay() {
		return delay;
	}
	
	public void setDelay(String delay) {
		// A null delay is stored as a non-null string, trimmed of whitespace.
		this.delay = StringUtil.getNotNullString(delay).trim();
	}
	
	public boolean getScenarioDelayOnly() {
		return scenarioDelayOnly;
	}
	
	public void setScenarioDelayOnly(boolean delayOption) {
		scenarioDelayOnly = delayOption;
	}
	
	@Override
	public Branch getParentBranch() {
		return parentBranch;
	}
	
	public long getDelay(VariableResolver vr) throws NumberFormatException, ParseException{
		// Throws NumberFormatException if the resolved text is not an integer, and clamps
		// negatives: "-5" yields 0.
		long ret = Long.parseLong(VariableResolverUtil.resolve(delay, vr, this));
		return (ret < 0 ? 0 : ret); 
	}
	
	public boolean hasDelay(VariableResolver vr, boolean individuallyRunnable) throws NumberFormatException, ParseException {
		long theDelay = getDelay(vr);
		
		// A positive delay is skipped only for an individually runnable test whose delay is
		// scenario-only. For example, a delay of 1000 gives false when both flags are true, and
		// true when individuallyRunnable is false.
		if (theDelay > 0  && !(individuallyRunnable && scenarioDelayOnly))
			return true;
		
		return false;
	}
	
	public TestExecutionDelayControl createControl() {
		return new TestExecutionDelayControl(this);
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
		// "0" and true are the defaults given to the serializer for each field.
		out.writeUTF(delay, "delay", "0");
		out.writeBoolean(scenarioDelayOnly, "scenarioDelayOnly", true);
	}
	
	public static TestExecutionDelay readFrom(SerializationInput in, Test parentTest) throws IOException, ClassNotFoundException {
		in.startClass();
		int intVersion = in.readIntVersion();
		if (intVersion != 1)
			throw new UnsupportedVersion(intVersion);

		String name = in.readClassName();
		TestExecutionDelay ted;
		
		try
		{
			Class<?> executionDelayClass = Class.forName(name);
			// The stored class name is instantiated through the no-argument constructor, which
			// leaves the parent branch unset until the next assignment.
			ted = (TestExecutionDelay) executionDelayClass.newInstance();
		}
		catch (InstantiationException e)
		{
			throw new IOException(e.getMessage());
		}
		catch(IllegalAccessException e)
		{
			throw new IOException(e.getMessage());
		}
		
		// Set before readExternal, so that any later delay resolution has a parent.
		ted.parentBranch = parentTest;
		ted.readExternal(in);
		in.endClass();
		return ted;
	}
	
	protected void readExternal(SerializationInput in) throws IOException {
		int version = in.readByteVersion();
		if (version > VERSION || version < 1)
			throw new UnsupportedVersion(version);

		switch (version)
		{
			// Version 1 stores the delay as a long after the version byte; it is read below the
			// switch.
			case 1:
				break;
			case VERSION:
				delay = in.readUTF("delay", "0");
				break;
			default:
				throw new UnsupportedVersion(version);
		}
			
		if (version < 2) {
			// Converts the old numeric form to text, for example a stored 500 becomes "500".
			delay = Long.toString(in.readLong("delay"));
		}
		// Both versions end with the scenario-only flag, which defaults to true when it is
		// missing.
		scenarioDelayOnly = in.readBoolean("scenarioDelayOnly", true);
	}
}
