package wizard.rule.dataflow;

/**
 * Assertion statement.
 */
public class AssertionStatement extends DataFlowStatement {
}
