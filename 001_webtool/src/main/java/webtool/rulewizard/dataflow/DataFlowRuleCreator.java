/*
 * Supplies the new-file wizard page for a data flow rule. create builds RuleMetaData from the
 * panel's target fields and description, makes a DataFlowRule from it and hands that rule back to
 * the panel's setValues. The rule is also kept so getLastCreated can return it.
 */
package webtool.rulewizard.dataflow;

import javax.swing.JComponent;

import webtool.app.WebtoolConstants;
import webtool.gui.FileCreator;
import webtool.gui.NewFileWizard;
import wizard.rule.RuleMetaData;
import wizard.rule.dataflow.DataFlowRule;

/**
 * The new-file wizard's page for a new data flow rule.
 */
public class DataFlowRuleCreator extends FileCreator {

    private static final String STR_DATA_FLOW_RULE = WebtoolConstants.get("data.flow.rule");

    private final DataFlowPlugIn plugIn;
    /**
     * Null until the first successful create; each later create replaces it.
     */
    private DataFlowRule lastCreated;

    public DataFlowRuleCreator(DataFlowPlugIn plugIn) {
        super(STR_DATA_FLOW_RULE);
        this.plugIn = plugIn;
    }

    public String getWizardTitle() {
        return STR_DATA_FLOW_RULE;
    }

    public JComponent getComponent(NewFileWizard w) {
        // The page starts with all four texts empty.
        return new DataFlowRulePanel(w, plugIn, "", "", "", "");
    }

    public boolean isReady(JComponent options) {
        return options instanceof DataFlowRulePanel && ((DataFlowRulePanel)options).isReady();
    }

    /** Makes the rule from the page's properties and description. */
    public boolean create(JComponent options) {
        // Any other options component makes create return false and leaves lastCreated unchanged.
        if (!(options instanceof DataFlowRulePanel)) {
            return false;
        }
        DataFlowRulePanel panel = (DataFlowRulePanel)options;
        RuleMetaData data = new RuleMetaData();
        panel.targetPanel.getValues(data);
        data.setDescription(panel.infoPanel.getText());
        lastCreated = new DataFlowRule(data);
        // The panel's own values are applied to the new rule after it is built from the metadata.
        panel.setValues(lastCreated);
        return true;
    }

    /** The rule the last create made, or null. */
    public DataFlowRule getLastCreated() {
        return lastCreated;
    }
}
