/*
 * Holds the optional flow condition of a test suite and serializes it behind a class-name header,
 * so readFrom can rebuild the exact subclass. The suite itself is not written; readFrom attaches
 * the parent suite before reading the body because older formats build conditions that need it.
 * Without a condition, getFlowConditionContext returns null and usesVariable returns false.
 */
package webtool.test.logic;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.test.TestSuite;

public class TestSuiteLogic
{
	private static final int VERSION = 3;
	private FlowCondition flowCondition;
	/**
	 * Not serialized; set by the constructor or by readFrom.
	 */
	protected transient TestSuite testSuite;

	public TestSuiteLogic()
	{ }
	
	public TestSuiteLogic(TestSuite test)
	{
		testSuite = test;
	}
	
	public FlowConditionContext getFlowConditionContext()
	{
		FlowConditionContext ret = null;
		if (flowCondition != null)
			ret = flowCondition.createContext();
		return(ret);
	}
	
	/**
	 * Uses the owning suite's name, so testSuite must be set.
	 */
	public String toString()
	{ return(testSuite.getName()); }
	
	/**
	 * Reads a <code>TestSuiteLogic</code> from the 
	 * <code>SerializationInput</code> <CODE>in</CODE>.
	 * @param in the input from which to read
	 * @param parentTest the parent test of this logic
	 * @return the <CODE>TestSuiteLogic</CODE>
	 */
	public static TestSuiteLogic readFrom(SerializationInput in,
		TestSuite parentTest)
	throws IOException, ClassNotFoundException
	{
		in.startClass();
		int tver = in.readIntVersion();
		// The outer header version is fixed at 1, separate from the body VERSION checked in
		// readExternal.
		if (tver != 1)
			throw new UnsupportedVersion(tver);
		String name = in.readClassName();
		Class logicClass = null;
		TestSuiteLogic logic;
		try
		{
			logicClass = Class.forName(name);
			// Needs a no-argument constructor on the named class; instantiation or access failures
			// are rethrown as IOException with the same message.
			logic = (TestSuiteLogic)logicClass.newInstance();
		}
		catch (InstantiationException e)
		{
			throw new IOException(e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			throw new IOException(e.getMessage());
		}
		// Must come before readExternal, which passes testSuite to the conditions it creates.
		logic.testSuite = parentTest;
		logic.readExternal(in);
		in.endClass();
		return(logic);
	}

	/**
	 * Reads this object from <CODE>in</CODE>.
	 */
	protected void readExternal(SerializationInput in)
	throws IOException, ClassNotFoundException
	{
		int whileLoop;
		int version = in.readByteVersion();
		if (version > VERSION || version < 1)
			throw new UnsupportedVersion(version);
		switch (version)
		{
			// Version 1 stored only an int under the flowCondition key, turned here into a while
			// condition for the suite; version 2 always holds a condition; version 3 first reads a
			// flag saying whether one follows.
			case 1:
				whileLoop = in.readInt("flowCondition");
				flowCondition = new WhileVariableCondition(whileLoop,
					testSuite);
				break;
			case 2:
				flowCondition = FlowCondition.readFrom(in, testSuite);
				break;
			case VERSION:
				if (in.readBoolean("flowCondition"))
					flowCondition = FlowCondition.readFrom(in, testSuite);
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}

	/**
	 * Serializes this test suite logic.
	 * @param out the SerializationOutput to write on
	 * @throws IOException if problems writing occur
	 */
	public void writeOn(SerializationOutput out)
	throws IOException
	{
		out.startClass(this);
		out.writeIntVersion(1);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
	
	/**
	 * Writes this object to <CODE>out</CODE>.
	 */
	protected void writeExternal(SerializationOutput out)
	throws IOException
	{
		out.writeByteVersion(VERSION);
		// The presence flag lets readExternal leave flowCondition null for version 3 data.
		out.writeBoolean(flowCondition != null, "flowCondition");
		if (flowCondition != null)
			flowCondition.writeOn(out);
	}
	
	public FlowCondition getFlowCondition()
	{ return(flowCondition); }
	
	public void setFlowCondition(FlowCondition condition)
	{ flowCondition = condition; }

	public TestSuite getTestSuite()
	{ return testSuite; }
	
	public boolean usesVariable(TestLogicVariable var)
	{
		boolean ret = false;
		if (flowCondition != null)
			ret = flowCondition.usesVariable(var);
		return(ret);
	}
}
