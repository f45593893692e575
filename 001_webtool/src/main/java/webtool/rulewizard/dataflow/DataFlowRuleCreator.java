package webtool.rulewizard.dataflow;

/**
 * Data flow rule creator.
 */
public class DataFlowRuleCreator {
}
