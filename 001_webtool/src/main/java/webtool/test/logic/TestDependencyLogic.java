/*
 * Holds a test's dependency on an earlier test's result: the dependency's index and type identify
 * the test, and success names the result it must have had. passTestLogic resolves that test
 * through the owning Test and compares its recorded result in the batch context. It lets the run
 * continue when there is no dependency or it cannot be resolved. An unresolvable dependency is
 * logged and reset by deactivate. The owning test is transient, so readFrom must attach it before
 * the logic is used. Persistence wraps writeExternal in a class envelope that readFrom reads back.
 */
package webtool.test.logic;

import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import webtool.test.Test;
import webtool.test.TestBatchContext;

public class TestDependencyLogic {
	private static final int VERSION = 2;
	
	// Used to identify which dependency is being resolved
	public static final int SET_UP_TEST = 0;	// Dependency is from the set up scenario
	public static final int TEST = 1;			// Dependency is from the test
	public static final int TEAR_DOWN_TEST = 2;	// Dependency is from the tear down scenario
	
	//Result for the test run, if SUCCESS should run the next test, if else it should be skipped
	public static final String NL_NONE = "None";
	/**
	 * These shared Integer instances are compared with == in passTestLogic, so readExternal maps
	 * stored ints back to these same objects.
	 */
	public static final Integer FAILURE = new Integer(0);
	public static final Integer SUCCESS = new Integer(1);
	public static final Integer SKIPPED = new Integer(2);
	
	private static final String NL_FAILURE = "Failure";
	private static final String NL_SUCCESS = "Success";
	private static final String NL_SKIPPED = "Skipped";
	
	/**
	 * -1 marks "no dependency"; isActive also treats index 0 as none.
	 */
	private static final int DEFAULT_INDEX = -1;
	
	//The dependent test index. -1 means none.
	private int index;
	
	/**
	 * Must be one of SET_UP_TEST, TEST or TEAR_DOWN_TEST; setDependencyType rejects anything else.
	 */
	private int dependencyType = TEST;
	
	//If SUCCESS this test should be executed next, else it should be skipped.
	private Integer success;
	
	/**
	 * Not serialized; readFrom restores it through setTest before readExternal runs.
	 */
	private transient Test test;

	public TestDependencyLogic() {
	}
	
	public TestDependencyLogic(Test test) {
		this(test, DEFAULT_INDEX, TEST, SUCCESS);
	}
	
	public TestDependencyLogic(Test test, int newIndex, Integer newSuccess) {
		this(test, newIndex, TEST, newSuccess);
	}
	
	public TestDependencyLogic(Test test, int newIndex, int newType, Integer newSuccess) {
		setTest(test);
		
		index = newIndex;
		dependencyType = newType;
		success = newSuccess;
	}
	
	void setTest(Test newTest) {
		test = newTest;
	}
	
	public Test getTest() {
		return test;
	}
	
	/**
	 * Entry 0 is always the "None" string, followed by the preceding tests. So combo position 0
	 * means no dependency, and tests start at 1.
	 */
	public Vector getAvailableDependencies() {
		Vector dependencies = new Vector();
		dependencies.add(NL_NONE);
		dependencies.addAll(test.getAllPrecedingTests());
		return dependencies;
	}
	
	public int getIndex() {
		return index;
	}
	
	void setIndex(int newIndex) {
		index = newIndex;
	}
	
	int getDependencyType() {
		return dependencyType;
	}
	
	public String getDependencyTypeAsString() {
		// Despite its name, this describes the required result, not the dependency type; an
		// unknown value is logged and yields null.
		if (FAILURE.equals(success))
			return NL_FAILURE;
		else if (SUCCESS.equals(success))
			return NL_SUCCESS;
		else if (SKIPPED.equals(success))
			return NL_SKIPPED;
		
		AppLogger.firewall("bad dependency result type: " + success);
		return null;
	}
	
	public String getTestName() {
		return test.getDisplayName();
	}
	
	void setDependencyType(int newType) {
		switch (newType) {
		case SET_UP_TEST:
		case TEST:
		case TEAR_DOWN_TEST:
			dependencyType = newType;
			break;
			
		default:
			// An invalid type is only logged, and the previous type is kept.
			AppLogger.firewall("bad dependency test type: " + newType);
		}
	}

	/**
	 * Resolves the dependent test; an unresolvable dependency is logged and deactivated.
	 */
	public Test getDependency() {
		Test depend = null;
		if (isActive()) {
			try {
				// A null result or an out-of-range index both count as unresolvable, and the
				// finally block resets the logic. Later calls then see it inactive and return null
				// without logging again.
				depend = test.resolveDependency(index, dependencyType);
			} catch (ArrayIndexOutOfBoundsException e) {
				depend = null;
			} finally {
				if (depend == null) {
					AppLogger.firewall(getTest() + ": bad test logic " + "dependency on index " + index);
					deactivate();
				}
			}
		}
		return depend;
	}
	
	public void setDependency(Test depend) {
		// null means no dependency
		if (depend != null) {
			// The index and type are taken from the test itself; success is left unchanged.
			setIndex(depend.getIndexOf());
			setDependencyType(depend.getType());
		} else
			deactivate();
	}
	
	public Integer getSuccess() {
		return success;
	}
	
	public void setSuccess(Integer newSuccess) {
		success = newSuccess;
	}
	
	boolean isActive() {
		// Index 0 counts as inactive, as does the default -1.
		if(index > 0)
			return true;
		
		return false;
	}

	public void deactivate() {
		// Resets all three fields to their defaults: index -1, type TEST and result SUCCESS.
		setIndex(DEFAULT_INDEX);
		setDependencyType(TEST);
		setSuccess(SUCCESS);	
	}
	
	public boolean passTestLogic(TestBatchContext batchContext) {
		// batchContext is needed to get the result of the dependent test
		if (index < 1 || batchContext == null)
			return true; // No logic means no dependency
		
		Test depend = getDependency();
		if (depend != null) {
			// An identity comparison, which works because results are the shared FAILURE, SUCCESS
			// and SKIPPED instances.
			if (batchContext.getTestResult(depend) == success)
				return true;
			else
				return false;
		}
		
		// A dependency that failed to resolve, and was just deactivated, does not block the test.
		return true;
	}
	
	public void writeOn(SerializationOutput out) throws IOException
	{
		// The envelope holds a class-format version of 1 and the class name, which readFrom uses
		// to choose the class to instantiate.
		out.startClass(this);
		out.writeIntVersion(1);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
	
	protected void writeExternal(SerializationOutput out) throws IOException
	{
		out.writeByteVersion(VERSION);
		out.writeInt(dependencyType, "dependencyType", TEST);
		out.writeInt(index, "index", DEFAULT_INDEX);
		// success must be non-null here, since intValue is called on it.
		out.writeInt(success.intValue(), "success", SUCCESS.intValue());
	}
	
	public static TestDependencyLogic readFrom(SerializationInput in, Test parentTest) throws IOException, ClassNotFoundException
	{
		in.startClass();
		int intVersion = in.readIntVersion();
		if (intVersion != 1)
			throw new UnsupportedVersion(intVersion);

		String name = in.readClassName();
		TestDependencyLogic logic;
		
		try
		{
			// The stored class name is instantiated through its no-argument constructor. In that
			// instance success starts as null and the index as 0 until readExternal fills them.
			Class logicClass = Class.forName(name);
			logic = (TestDependencyLogic) logicClass.newInstance();
		}
		catch (InstantiationException e)
		{
			throw new IOException(e.getMessage());
		}
		catch(IllegalAccessException e)
		{
			throw new IOException(e.getMessage());
		}
		
		logic.setTest(parentTest);
		logic.readExternal(in);
		in.endClass();
		return logic;
	}
	
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
	{
		int version = in.readByteVersion();
		if (version > VERSION || version < 1)
			throw new UnsupportedVersion(version);

		switch (version)
		{
			// Version-1 data has no dependencyType field, and it goes straight to index and
			// success.
			case 1:
				break;
			case VERSION:
				dependencyType = in.readInt("dependencyType", TEST);
				break;
			default:
				throw new UnsupportedVersion(version);
		}
			
		index = in.readInt("index", DEFAULT_INDEX);
		int intValue = in.readInt("success", SUCCESS.intValue());
		// An unknown stored int leaves success as it was, which is null on an instance made by
		// readFrom.
		if (intValue == SUCCESS.intValue()) {
			success = SUCCESS;
		} else if (intValue == FAILURE.intValue()) {
			success = FAILURE;
		} else if (intValue == SKIPPED.intValue()) {
			success = SKIPPED;
		}
		// Version-1 dependencies are always treated as plain TEST dependencies.
		if (version < 2) {
			dependencyType = TEST;
		}
	}
	
}
