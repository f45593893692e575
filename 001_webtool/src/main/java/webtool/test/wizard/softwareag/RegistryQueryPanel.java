/*
 * Shows one labelled text field for a service name query, filled in from the shared query state
 * and written back to it by apply. The state is registered as a change listener and is alerted on
 * every key release, so it can react while the user types. The trimmed text is stored only when
 * apply runs.
 */
package webtool.test.wizard.softwareag;

import com.ellelia.gui.WizardPanel;
import com.ellelia.swing.ClipboardUtil;
import com.ellelia.swing.SwingUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;

/**
 * Panel allowing the user to enter a service name query for CentraSite.
 */
public class RegistryQueryPanel extends WizardPanel {

    private static final String STR_QUERY = WebtoolConstants.get("name.query"); //$NON-NLS-1$

    private SoftwareAGQueryState state;

    private JLabel repositoryURLlabel;

    private JTextField repositoryURLField;

    public RegistryQueryPanel(SoftwareAGQueryState state) {

        super(new GridBagLayout());
        this.state = state;
        // Registered before the field exists, so change alerts from the key listener reach the
        // state.
        addChangeListener(state);

        GridBagLayout bag = (GridBagLayout)getLayout();
        GridBagConstraints c = new GridBagConstraints();

        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;

        repositoryURLlabel = new JLabel(STR_QUERY);
        // The field starts with the state's current query, so the last applied value is shown
        // again.
        repositoryURLField = new JTextField(state.getQuery());

        ClipboardUtil.addMenu(repositoryURLField);
        repositoryURLlabel.setLabelFor(repositoryURLField);

        FieldKeyListener listener = new FieldKeyListener();
        repositoryURLField.addKeyListener(listener);

        int row = 0;
        SwingUtil.addComponent(this, repositoryURLlabel, bag, c, row, 0, 1, 1);
        // Only the field gets horizontal weight, so extra width goes to the text field while the
        // label keeps its preferred size.
        c.weightx = 1.0;
        SwingUtil.addComponent(this, repositoryURLField, bag, c, row, 1, 1, 1);

        c.weightx = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;

        setEnabled(true);

    }

    /**
     * Toggles only the label and the field together.
     */
    public void setEnabled(boolean enabled) {
        repositoryURLlabel.setEnabled(enabled);
        repositoryURLField.setEnabled(enabled);
    }

    private class FieldKeyListener implements KeyListener {

        public void keyPressed(KeyEvent e) {
            // do nothing
        }

        public void keyReleased(KeyEvent e) {
            // Fires on key release, after the field text has changed, not on key press.
            alertListeners(true);
        }

        public void keyTyped(KeyEvent e) {
            // do nothing
        }
    }

    public void apply() {
        // Surrounding spaces are trimmed, so an entry of only spaces becomes an empty query.
        state.setQuery(repositoryURLField.getText().trim());
    }
}
