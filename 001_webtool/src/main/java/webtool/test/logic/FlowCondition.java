package webtool.test.logic;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.HashMap;

import webtool.test.TestSuite;

/** abstract base class for all flow conditions
 */
public abstract class FlowCondition implements TestLogicVariableProvider {
  /**
   * Used both as the int version framed by writeOn/readFrom and as the byte version written by
   * writeExternal.
   */
  private static final int VERSION = 1;
  
  // class name of the old WhileCondition, now read as WhileVariableCondition
  private static final String NL_WHILE_CONDITION = "webtool.test.logic.WhileCondition";
  private static final String NL_WHILE_VARIABLE_CONDITION = "webtool.test.logic.WhileVariableCondition";

  /**
   * Not serialized. readFrom sets it from the parent suite, and the no-arg constructor leaves it
   * null.
   */
  protected transient TestSuite testSuite;
  
  public FlowCondition() {    
  }
  
  public FlowCondition(TestSuite testSuite) {
    this.testSuite = testSuite;
  }
  
  /** create a context instance for this condition. each time the
   *  conditions are encountered we create a new context.
   */
  abstract FlowConditionContext createContext();
  
  /** required for TestLogicVariableProvider to know if variable is in use */
  abstract boolean usesVariable(TestLogicVariable variable);
  
  /** return all variables belonging to test suite */
  @Override
  public HashMap<String, TestLogicVariable> getVariables() {
    // Returns null when no suite is attached, so callers must handle a null map.
    HashMap<String,TestLogicVariable> copies = null;
    if (testSuite != null)
      copies = testSuite.getAllTestLogicVariables();                 
    return copies;
  }

  public static FlowCondition readFrom(SerializationInput in, TestSuite parent)
          throws IOException, ClassNotFoundException {
      // Must mirror writeOn: start of class, int version, class name, the subclass's readExternal,
      // then end of class.
      in.startClass();
      int tver = in.readIntVersion();
      if (tver != VERSION)
          throw new UnsupportedVersion(tver);
      // Saved files that name WhileCondition are loaded as WhileVariableCondition.
      String name = in.readClassName();

      // map the old WhileCondition class name to WhileVariableCondition
      name = translateClassName(name);

      FlowCondition cond;
      try {
          // The class needs an accessible no-arg constructor. Instantiation and access errors
          // become an IOException carrying only the message. A class that is not a FlowCondition
          // fails at the cast with ClassCastException.
          Class condClass = Class.forName(name);
          cond = (FlowCondition)condClass.newInstance();
      } catch (InstantiationException e) {
          throw new IOException(e.getMessage());
      } catch (IllegalAccessException e) {
          throw new IOException(e.getMessage());
      }
      // The suite is set before readExternal so that nested reads, as in NestedCondition, pass the
      // same parent down.
      cond.testSuite = parent;
      cond.readExternal(in);
      in.endClass();
      return cond;
  }

  /**
   * Maps the old WhileCondition class name to WhileVariableCondition.
   * @param name name of the saved class.
   * @return 'webtool.test.logic.WhileVariableCondition' if 'webtool.test.logic.WhileCondition' is passed,
   * otherwise return the passed name.
   */
  private static String translateClassName(String name) {
    String ret = name;
    if (NL_WHILE_CONDITION.equals(ret))
      ret = NL_WHILE_VARIABLE_CONDITION;
    return ret;
  }

  protected void readExternal( SerializationInput in )
  throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    // Only version 1 is accepted.
    if( version > VERSION || version < 1 ) { throw new UnsupportedVersion( version ); }  
    switch( version ) {
       case 1:
          break;
      default:
        throw new UnsupportedVersion( version );
    }
  }
  
  public void writeOn(SerializationOutput out) throws IOException
  {
     out.startClass(this);
     out.writeIntVersion(VERSION);
     out.writeClassName();
     writeExternal(out);
     out.endClass();
  }


  public TestSuite getTestSuite()
  {
    return testSuite;
  }
  
  /**
   * Warning: This method should only be called from classes descending from this class.
   */
  protected void writeExternal( SerializationOutput out ) throws IOException {
    // Subclasses call this after writing their own version, matching the order in which their
    // readExternal calls super.
    out.writeByteVersion( VERSION );
  }  
}
