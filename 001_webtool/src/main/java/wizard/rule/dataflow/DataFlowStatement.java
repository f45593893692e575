package wizard.rule.dataflow;

/**
 * Data flow statement.
 */
public class DataFlowStatement {
}
