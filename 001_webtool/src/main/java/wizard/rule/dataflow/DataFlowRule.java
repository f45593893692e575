package wizard.rule.dataflow;

/**
 * Data flow rule.
 */
public class DataFlowRule extends wizard.rule.GenericRule {
}
