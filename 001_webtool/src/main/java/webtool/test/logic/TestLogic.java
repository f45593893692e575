/*
 * Holds the conditional logic of one test: a dependency on another row's result, an optional
 * variable condition, delays before and after execution, and a mode for creating diffs.
 * passTestLogic combines the dependency with the variable condition, while the delays are asked
 * through a VariableResolver. readFrom builds an instance by class name through the no-arg
 * constructor and must call setTest before readExternal, because the nested readers receive the
 * test. writeExternal and readExternal must keep the same field order. Static helpers shift
 * dependency row indices when rows are inserted into or removed from a suite.
 */
package webtool.test.logic;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolver;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Vector;

import webtool.test.Test;
import webtool.test.TestBatchContext;
import webtool.test.TestSuite;

/**
 * <p>The TestLogic class is associated with a Test object,
 * and holds all the conditional logic for that Test.</p>
 */
public class
TestLogic
implements Branch, TestLogicVariableProvider {
  /**
   * Body format written by writeExternal; readExternal accepts 1 up to this value, so a new format
   * needs a new case at the top of the switch.
   */
  private static final int VERSION = 7;
  public static final int ALWAYS_CREATE_DIFF = 0;
  public static final int NEVER_CREATE_DIFF = 1;
  /**
   * Expected to hold ALWAYS_CREATE_DIFF or NEVER_CREATE_DIFF; the no-arg constructor leaves it at
   * 0, which equals ALWAYS_CREATE_DIFF.
   */
  private int createDiff;
  private TestDependencyLogic dependencyLogic;
  private TestLogicVariableCondition condition;
  /**
   * Both delays are created with the object, so an instance read from an older format without
   * delays still has default ones.
   */
  private TestExecutionDelay afterDelay = new TestExecutionDelay(this);
  private TestExecutionDelay beforeDelay = new TestExecutionDelay(this);
  /**
   * Not part of the stored state; readFrom restores it from the parent through setTest.
   */
  private transient Test test;

  public TestLogic(Test test) {
    this.test = test;
    dependencyLogic = new TestDependencyLogic(test);
    createDiff = ALWAYS_CREATE_DIFF;
  }

  /**
   * Default constructor used for reflection.
   */
  public TestLogic() {
  }

  public int getCreateDiff() {
    return createDiff;
  }

  public void setCreateDiff(int value) {
    createDiff = value;
  }

  /**
   * Only ALWAYS_CREATE_DIFF gives true; NEVER_CREATE_DIFF (1) or any other value gives false.
   */
  public boolean getCreateRegressionControl() {
    if (createDiff == ALWAYS_CREATE_DIFF) {
      return true;
    }
    return false;
  }

  public boolean passTestLogic(TestBatchContext batchContext) {
    // The && short-circuits, so the variable condition is not evaluated once the dependency fails;
    // dependencyLogic must be non-null here.
    if (dependencyLogic.passTestLogic(batchContext) && passVariableCondition(batchContext)) {
      return true;
    } else {
      return false;
    }
  }

  public boolean passVariableCondition(TestBatchContext batchContext)  {
    // No condition counts as a pass.
    if(condition != null) {
      if(condition.passTestLogic(batchContext)==false) {
        return false;
      }
    }
    return true;
  }

  public TestLogicControl createControl() {
    return new TestLogicControl(this);
  }

  public RegressionLogicControl createRegressionLogicControl() {
    return new RegressionLogicControl(this);
  }

  /**
   * During readFrom, dependencyLogic is still null at this point, so only the test is stored and
   * readExternal later hands it to the nested readers.
   */
  public void setTest(Test test) {
    this.test = test;
    if (dependencyLogic != null) {
      dependencyLogic.setTest(test);
    }
  }

  private Test getTest() {
    return test;
  }

  /**
   * Requires the test to be set; toString depends on this too.
   */
  public String getTestName() {
    return test.getDisplayName();
  }

  public String toString() {
    return getTestName();
  }

  /**
   * Store this TestLogic in a SerializationOutput object.
   */
  public void writeOn(SerializationOutput out)
  throws IOException {
    // Outer envelope: a fixed int version 1, then the class name that readFrom uses to pick the
    // class, then the versioned body.
    out.startClass(this);
    out.writeIntVersion(1);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  protected void writeExternal(SerializationOutput out)
  throws IOException {
    // The order must match case 7 of readExternal: before delay, after delay, condition flag and
    // condition, dependency, createDiff.
    out.writeByteVersion(VERSION);
    beforeDelay.writeOn(out);
    afterDelay.writeOn(out);
    // The flag lets the reader know whether a condition follows.
    out.writeBoolean(condition!=null, "condition");
    if (condition != null) {
      condition.writeOn(out);
    }
    dependencyLogic.writeOn(out);
    out.writeInt(createDiff,"createDiff");
  }

  public static TestLogic readFrom(SerializationInput in, Branch parent)
  throws IOException, ClassNotFoundException {
    in.startClass();
    int tver = in.readIntVersion();
    if (tver!=1) {
      throw new UnsupportedVersion(tver);
    }
    String name = in.readClassName();
    TestLogic logic;
    try {
      // The stored name picks the concrete class; it needs a public no-arg constructor and must be
      // a TestLogic, or the cast fails.
      Class logicClass = Class.forName(name);
      logic = (TestLogic) logicClass.newInstance();
    }
    catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    }
    catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }
    // The test must be set before readExternal. If the parent is not a Test, the field stays null,
    // only a debug line is logged, and the nested readers receive null.
    if (parent instanceof Test) {
      logic.setTest((Test) parent);
    }
    else {
      Logger.getLogger().debug(
          TestLogic.class.getName() +
          " expected a parent of type " +
          Test.class.getName());
    }
    logic.readExternal(in);
    in.endClass();
    return logic;
  }

  protected void readExternal(SerializationInput in)
  throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    // Cases fall through: each newer format reads its extra leading fields and then drops into the
    // older reads. For example, 7 reads the before delay, after delay, condition, dependency and
    // createDiff; 6 starts at the after delay; 4 reads only the dependency and createDiff and then
    // breaks.
    switch (version) {
    case 7:
    	beforeDelay = TestExecutionDelay.readFrom(in, test);  
    case 6:
    	afterDelay = TestExecutionDelay.readFrom(in,test);
	case 5: 	
		boolean cond = in.readBoolean("condition");
		if (cond) {
	    	condition = TestLogicVariableCondition.readFrom(in, this);
		}
    case 4:
      dependencyLogic = TestDependencyLogic.readFrom(in, test);
      createDiff = in.readInt("createDiff");
      break;
    // Version 3 reads createDiff and then falls into the version 2 fields; version 2 leaves
    // createDiff at its default.
    case 3:
      createDiff = in.readInt("createDiff");
    case 2:
      int index = in.readInt("index");
      // The start value decides the result when the stored int matches none of the three
      // constants, so an unknown value becomes SUCCESS.
      Integer success = TestDependencyLogic.SUCCESS; // used to initialize the success variable,
      											   	 // to avoid compilation error.
      
      int intValue = in.readInt("success");
      if (intValue == TestDependencyLogic.SUCCESS.intValue()) {
    	  success = TestDependencyLogic.SUCCESS;
      } else if (intValue == TestDependencyLogic.FAILURE.intValue()) {
    	  success = TestDependencyLogic.FAILURE;
      } else if (intValue == TestDependencyLogic.SKIPPED.intValue()) {
    	  success = TestDependencyLogic.SKIPPED;
      }
      dependencyLogic = new TestDependencyLogic(test, index, success);
      break;
    case 1:
      index = in.readInt("index");
      // Version 1 stored success as a boolean: true maps to SUCCESS and false to FAILURE.
      success = TestDependencyLogic.FAILURE;
      boolean bool = in.readBoolean("success");
      if (bool) {
    	  success = TestDependencyLogic.SUCCESS;
      }
      dependencyLogic = new TestDependencyLogic(test, index, success);
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  /**
   * Shifts active dependencies of the given type that point at or after the inserted row. For
   * example, inserting at row 3 moves a dependency on row 3 to 4 and leaves one on row 2
   * unchanged.
   */
  public static void updateTestLogicForInsert(TestSuite testSuite, int rowIndex, int mode) {
    Vector testLogics = testSuite.getAllTestLogics();

    for (int tsLogicIdx = 0; tsLogicIdx < testLogics.size(); tsLogicIdx++) {
      TestLogic testLogic = ( (TestLogic) testLogics.get(tsLogicIdx));
      TestDependencyLogic aDependencyLogic = testLogic.getDependencyLogic();
      if (aDependencyLogic.isActive()) {
        if ( (aDependencyLogic.getDependencyType() == mode) &&
            (aDependencyLogic.getIndex() >= rowIndex)) {
          aDependencyLogic.setIndex(aDependencyLogic.getIndex() + 1);

        }
      }
    }
  }

  /**
   * A dependency on the removed row is deactivated and later rows shift down. For example,
   * removing row 3 deactivates index 3, turns 5 into 4 and leaves 2 alone. Every logic must have a
   * dependency.
   */
  public static void updateTestLogicForRemoval(TestSuite testSuite,
                                               int rowIndex, int mode) {
    Vector testLogics = testSuite.getAllTestLogics();

    // Loop on all the test logics of the test suite
    for (int tsLogicIdx = 0; tsLogicIdx < testLogics.size(); tsLogicIdx++) {
      TestLogic testLogic = ( (TestLogic) testLogics.get(tsLogicIdx));
      TestDependencyLogic aDependencyLogic = testLogic.getDependencyLogic();
      if (aDependencyLogic.isActive()) {
        if (aDependencyLogic.getDependencyType() == mode) {
          if (aDependencyLogic.getIndex() == rowIndex) {
            aDependencyLogic.deactivate();
          } else if (aDependencyLogic.getIndex() > rowIndex) {
            aDependencyLogic.setIndex(aDependencyLogic.getIndex() - 1);
          }
        }
      }
    }
  }

  public TestDependencyLogic getDependencyLogic() {
    return dependencyLogic;
  }


  public TestExecutionDelay getAfterExecutionDelay() {
	return afterDelay;
  }
  
  public TestExecutionDelay getBeforeExecutionDelay() {
	return beforeDelay;
  }
  
  
  /**
   * Created once and then reused, so repeated calls return the same condition object.
   */
  public TestLogicVariableCondition createCondition() {
    if(condition==null) {
      condition = new TestLogicVariableCondition(this);
    }
    return condition;
  }
  
  /**
   * Create a new TestExecutionDelay if not created before.
   */
  public TestExecutionDelay createAfterDelay() {
	// Both delays exist from construction, so a new one is made only if the field has become null.
	if(afterDelay ==null) {
	  afterDelay = new TestExecutionDelay(this);
	}
	return afterDelay;
  }
  
  /**
   * Create a new TestExecutionDelay if not created before.
   */
  public TestExecutionDelay createBeforeDelay() {
  	if(beforeDelay ==null) {
  	  beforeDelay = new TestExecutionDelay(this);
  	}
  	return beforeDelay;  
  }
  
  /**
   * A missing dependency gives false even when an active condition is present.
   */
  public boolean isActive() {
    boolean ret = false;
    if(dependencyLogic!=null) {
      if(dependencyLogic.isActive()) {
        ret = true;
      } else if (condition!=null && condition.isActive()) {
        ret = true;
      }
    }
    return ret;
  }

  /**
   * Returns null when the test has no parent suite; the test must be set.
   */
  public HashMap<String, TestLogicVariable> getVariables() {
    TestSuite ts = getTest().getParentTestSuite();
    HashMap<String, TestLogicVariable> copies = null;
    if (ts != null) {
      copies = ts.getAllTestLogicVariables();
    }
    return copies;
  }



  /**
   * Parsing errors from resolving the delay text reach the caller.
   */
  public boolean hasAfterDelay(VariableResolver vr, boolean individuallyRunnable)
  throws NumberFormatException, ParseException {
    return afterDelay.hasDelay(vr, individuallyRunnable);
  }

  public long getAfterDelay(VariableResolver vr)
  throws NumberFormatException, ParseException {
    return afterDelay.getDelay(vr);
  }

  public void setAfterDelay(String delay) {
    afterDelay.setDelay(delay);
  }

  public boolean hasBeforeDelay(VariableResolver vr, boolean individuallyRunnable)
  throws NumberFormatException, ParseException {
    return beforeDelay.hasDelay(vr, individuallyRunnable);
  }

  public long getBeforeDelay(VariableResolver vr)
  throws NumberFormatException, ParseException {
    return beforeDelay.getDelay(vr);
  }

  public void setBeforeDelay(String delay) {
    beforeDelay.setDelay(delay);
  }
  /**
   * The owning test is the parent branch, so this is null until setTest has run.
   */
  public Branch getParentBranch() {
    return getTest();
  }
}
