package wizard.rule.dataflow;

import wizard.node.NodeDictionary;
import wizard.rule.RuleFragment;

/**
 * One statement of a data flow rule: a fragment of rule components of a given type (where the
 * flow starts, where its state changes, what it asserts).
 */
public class DataFlowStatement {

    /** Statement types, in the order statements run; keep distinct. */
    public static final int SOURCE = 0;
    public static final int TRANSITION = 1;
    public static final int ASSERTION = 2;

    private final int type;
    private final RuleFragment fragment;

    protected DataFlowStatement(int type, RuleFragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }

    /** A new statement of this type for the rule, with an empty fragment of the dictionary. */
    public static DataFlowStatement createStatement(int type, DataFlowRule rule, NodeDictionary dictionary) {
        RuleFragment fragment = new RuleFragment(rule, dictionary);
        if (type == ASSERTION) {
            return new AssertionStatement(fragment);
        }
        return new DataFlowStatement(type, fragment);
    }

    public int getType() {
        return type;
    }

    public RuleFragment getFragment() {
        return fragment;
    }
}
