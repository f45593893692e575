package webtool.test.logic;

/**
 * Creates the UI control matching a flow condition.
 */
public class FlowConditionControlFactory {

    /**
     * construct the appropriate control based on class of flowCondition
     */
    protected static FlowConditionControl createControl(FlowCondition flowCondition) {
        // Returns null for anything other than WhileVariableCondition, including NestedCondition.
        // Callers must handle null.
        FlowConditionControl control = null;
        
        if (flowCondition instanceof WhileVariableCondition)
          control = new WhileConditionControl((WhileVariableCondition)flowCondition);
      
        return control;
    }
}
