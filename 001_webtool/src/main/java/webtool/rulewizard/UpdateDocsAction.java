/*
 * A toolbar action that writes documentation for the rules of the current rule directory, also
 * passing the default directory to the documentation maker.
 */
package webtool.rulewizard;

import java.awt.event.ActionEvent;

import com.ellelia.gui.ToolBarAction;

import wizard.rule.RuleDocMaker;

/**
 * Writes the documentation of the rules of the current rule directory.
 */
public class UpdateDocsAction extends ToolBarAction {

    public UpdateDocsAction() {
        super("UpdateRuleDocs");
    }

    public void actionPerformed(ActionEvent e) {
        RuleWizardPlugIn plugIn = RuleWizardPlugIn.getPlugIn();
        // Without a plug-in the action does nothing.
        if (plugIn == null) {
            return;
        }
        RuleDirectoryStore store = plugIn.getRuleDirectoryStore();
        new RuleDocMaker().updateDocumentation(store.getCurrentDir(), store.getDefaultDir());
    }
}
