package webtool.rulewizard.dataflow;

import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.rulewizard.treeview.GenericRuleTree;
import wizard.rule.RuleFragment;
import wizard.rule.gui.DefaultRuleViewerUI;
import wizard.rule.gui.RuleViewer;

/**
 * Shows the fragment of one data flow statement; trees that list the statement are told when
 * it changes.
 */
public class DataFlowFragmentViewer extends RuleViewer {

    private final StatementNode node;
    private final Vector<GenericRuleTree> ruleChangedListeners = new Vector<GenericRuleTree>();

    public DataFlowFragmentViewer(RuleFragment fragment, StatementNode node) {
        super(null, null, fragment);
        this.node = node;
    }

    public StatementNode getStatementNode() {
        return node;
    }

    /** Takes the look, and shows the fragment with it. */
    public void setLookAndFeel(DefaultRuleViewerUI ui) {
        this.ui = ui;
        ui.setViewer(this);
        refreshViewer();
    }

    public void addRuleChangedListener(GenericRuleTree tree) {
        if (!ruleChangedListeners.contains(tree)) {
            ruleChangedListeners.add(tree);
        }
    }

    public void ruleFragmentChanged() {
        super.ruleFragmentChanged();
        for (GenericRuleTree tree : ruleChangedListeners) {
            tree.ruleChanged();
        }
    }

    /** The window title: the statement's place and head. */
    public String getTitle() {
        return node == null ? WebtoolConstants.get("rule.viewer") : node.toString();
    }

    public void repaint() {
        getComponent().repaint();
    }
}
