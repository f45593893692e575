package wizard.rule.dataflow;

import java.util.Vector;

import wizard.rule.GenericRule;
import wizard.rule.RuleFragment;
import wizard.rule.RuleMetaData;

/**
 * A rule that follows values through code: its statements, ordered by type, and the states a
 * value may be in, one of them the default.
 */
public class DataFlowRule implements GenericRule {

    private RuleMetaData metaData;
    private final Vector<DataFlowStatement> statements = new Vector<DataFlowStatement>();
    private final Vector<String> states = new Vector<String>();
    private String defaultState;
    private final RuleFragment fragment;

    public DataFlowRule(RuleMetaData metaData) {
        this.metaData = metaData != null ? metaData : new RuleMetaData();
        this.fragment = new RuleFragment(this, null);
    }

    public RuleMetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(RuleMetaData metaData) {
        this.metaData = metaData;
    }

    public Object getGuiPropertyProvider() {
        return this;
    }

    public boolean isReadOnly() {
        return false;
    }

    public RuleFragment getRuleFragment() {
        return fragment;
    }

    /** Adds the statement after the statements of its type and lower types. */
    public void insertStatement(DataFlowStatement statement) {
        int i = 0;
        while (i < statements.size() && statements.elementAt(i).getType() <= statement.getType()) {
            i++;
        }
        statements.insertElementAt(statement, i);
    }

    public void removeStatementsByType(int type) {
        for (int i = statements.size() - 1; i >= 0; i--) {
            if (statements.elementAt(i).getType() == type) {
                statements.removeElementAt(i);
            }
        }
    }

    public Vector<DataFlowStatement> getStatements() {
        return statements;
    }

    public void addState(String state) {
        if (!states.contains(state)) {
            states.add(state);
        }
    }

    /** Removes the state; if it was the default, there is no default any more. */
    public void removeState(String state) {
        states.remove(state);
        if (state != null && state.equals(defaultState)) {
            defaultState = null;
        }
    }

    public Vector<String> getStates() {
        return states;
    }

    public String getDefaultState() {
        return defaultState;
    }

    public void setDefaultState(String state) {
        defaultState = state;
    }
}
