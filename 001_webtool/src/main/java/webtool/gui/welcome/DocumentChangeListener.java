package webtool.gui.welcome;

import com.ellelia.gui.WizardModelState;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Tells a wizard state that the text of one of its panel's fields changed, so that the wizard
 * updates its buttons. Every kind of change goes through changedUpdate.
 */
public class DocumentChangeListener implements DocumentListener
{
    private final WizardModelState state;

    /**
     * @param state the state to tell, or null for a listener that overrides changedUpdate
     */
    public DocumentChangeListener(WizardModelState state)
    {
        this.state = state;
    }

    public void insertUpdate(DocumentEvent e)
    {
        changedUpdate(e);
    }

    public void removeUpdate(DocumentEvent e)
    {
        changedUpdate(e);
    }

    public void changedUpdate(DocumentEvent e)
    {
        if (state != null)
            state.alertListeners();
    }
}
