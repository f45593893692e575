package webtool.rulewizard;

import javax.swing.JComponent;

import com.ellelia.gui.NextFocusProvider;

import webtool.gui.NewFileWizard;

/**
 * Sends the focus from the rule creation panel on to the new-file wizard's buttons.
 */
public class NewFileWizardFocus implements NextFocusProvider {

    private final NewFileWizard wizard;

    public NewFileWizardFocus(NewFileWizard wizard) {
        this.wizard = wizard;
    }

    public JComponent getNextFocus() {
        return wizard.getRootPane().getDefaultButton() != null
            ? wizard.getRootPane().getDefaultButton() : wizard.getRootPane();
    }
}
