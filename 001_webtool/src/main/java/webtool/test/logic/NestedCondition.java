/*
 * Pairs an outer flow condition with a list of sub-conditions, and createContext hands both to a
 * new NestedConditionContext each time the loop is entered. usesVariable reports whether the outer
 * condition or any sub-condition refers to a variable. The stored form holds the outer condition,
 * then a count, then each sub-condition, each written through FlowCondition.writeOn so that
 * readFrom can rebuild it by class name.
 */
package webtool.test.logic;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import webtool.test.TestSuite;

public class NestedCondition extends FlowCondition {
  
  private static final int VERSION = 1;
  
  private FlowCondition outer;
  /**
   * Stays null until addSubCondition or readExternal creates it, so getSubConditions can return
   * null.
   */
  private Vector<FlowCondition> conditions;

  public NestedCondition() {
    
  }

  public NestedCondition(TestSuite testSuite) {
    super(testSuite);
  }
  
  /** create a context instance for this condition. each time the
   *  conditions are encountered we create a new context.
   */
  @Override
  FlowConditionContext createContext() {
    return new NestedConditionContext(this);
  }
  
  public void addSubCondition(FlowCondition condition) {
    if (conditions == null)
      conditions = new Vector<FlowCondition>();
    conditions.add(condition);
  }
  
  public FlowCondition getOuterCondition() {
    return outer;
  }
  
  public Vector<FlowCondition> getSubConditions() {
    return conditions;
  }
  
  public void setOuterCondition(FlowCondition newParent) {
    outer = newParent;
  }

  @Override
  public boolean usesVariable(TestLogicVariable variable) {
    boolean ret = false;
    if (outer != null)
      ret = outer.usesVariable(variable);
    // The sub-conditions are checked only when the outer condition does not use the variable; once
    // ret is true, |= keeps it true.
    if (!ret && conditions != null) {
      for(FlowCondition condition: conditions) {
        ret |= condition.usesVariable(variable);        
      }      
    }
    return ret;    
  }
  
  @Override
  protected void writeExternal( SerializationOutput out )
  throws IOException
  {
    // An int-sized version is written here, and readExternal matches it with readIntVersion.
    out.writeIntVersion( VERSION );
    super.writeExternal( out );
    
    outer.writeOn(out);
    // A null list is written as count 0, so readExternal brings it back as an empty Vector rather
    // than null.
    int size = 0;
    if (conditions != null)
      size = conditions.size();
    out.writeInt( size, "conditionsSize" );
    for(int i=0;i<size;i++) {
      FlowCondition condition = conditions.get(i);
      condition.writeOn(out);
    }        
  }
  
  @Override
  protected void readExternal( SerializationInput in )
   throws IOException, ClassNotFoundException
   {
        int version = in.readIntVersion();
        if (version < 1 || version > VERSION) { throw new UnsupportedVersion( version ); }
        super.readExternal( in );

        switch( version )
        {
           case 1:
           {
              // Each nested condition is read with this condition's testSuite, so all of them
              // resolve variables from the same suite.
              outer = FlowCondition.readFrom(in,testSuite);
              int size = in.readInt( "conditionsSize" );
              conditions = new Vector<FlowCondition>(size);
              for(int i=0;i<size;i++)
                conditions.add(FlowCondition.readFrom(in, testSuite));
           }
           break;
          default:
             throw new UnsupportedVersion( version );
        }
   }

}
