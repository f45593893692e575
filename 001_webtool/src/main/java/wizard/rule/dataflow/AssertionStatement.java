package wizard.rule.dataflow;

import wizard.rule.RuleFragment;

/**
 * A statement that checks the state a data flow has reached.
 */
public class AssertionStatement extends DataFlowStatement {

    public AssertionStatement(RuleFragment fragment) {
        super(ASSERTION, fragment);
    }
}
