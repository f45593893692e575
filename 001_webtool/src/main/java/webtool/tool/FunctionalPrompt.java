/*
 * Shows a modal dialog that hosts a ToolControl, with OK and Cancel buttons, and reports whether
 * the user accepted it. The constructor builds the layout, makes OK follow the control's validity,
 * and lends the control a unique-name provider while the dialog is open. OK applies the control
 * and closes the dialog, while Cancel only closes it. When the window closes, the provider and
 * this dialog's listener are detached from the control.
 */
package webtool.tool;

import com.ellelia.app.App;
import com.ellelia.gui.DialogUtil;
import com.ellelia.gui.ToolControl;
import com.ellelia.gui.ToolControlListener;
import com.ellelia.help.HelpCallback;
import com.ellelia.help.HelpProvider;
import com.ellelia.tool.UniqueToolNameProvider;
import com.ellelia.util.UniqueNameProvider;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;

/**
 * <code>FunctionalPrompt</code> creates a dialog after getting information from
 * a <code>FunctionalPromptControl</code> to ask the user a series of questions.
 */

public class FunctionalPrompt extends JDialog implements HelpCallback,
        ToolControlListener {
    private static final String STR_OK = WebtoolConstants.get("ok");

    private static final String STR_CANCEL = WebtoolConstants.get("cancel");

    private static final String NL_CENTER = "Center";

    private static final String NL_SOUTH = "South";

    /**
     * A convenience static method to create and show the prompt.
     *
     * @param control
     *            the control to display
     *
     * @return boolean if the dialog was accepted
     */
    public static boolean show(ToolControl control) {
        // The dialog is modal, so setVisible blocks until it is disposed, and isOK is read only
        // after the user has closed it.
        FunctionalPrompt prompt = new FunctionalPrompt(control);
        prompt.setVisible(true);
        return prompt.isOK;
    }

    /**
     * Stays false unless OK was pressed, so Cancel or closing the window makes show return false.
     */
    protected boolean isOK = false;

    protected JButton ok = new JButton(STR_OK);

    protected ToolControl control;

    protected JPanel borderPanel = new JPanel(new BorderLayout());

    public FunctionalPrompt(ToolControl _control) {
        // The tool's name becomes the dialog title, and the application console is the owner that
        // the dialog is centered over.
        super(App.getAppConsole(), _control.getTool().getName(), true);
        control = _control;
        addListeners();
        App.setHelp(getRootPane(), this);
        control.addToolControlListener(this);
        // The provider is cleared again in windowClosed, so the control only holds it while this
        // dialog is open.
        control.setUniqueNameProvider((UniqueNameProvider) App.getAppFeature(UniqueToolNameProvider.class));
        // The border panel has to be in the content pane before the control and buttons are laid
        // out in it, and pack must run after all three so that centerDialog uses the final size.
        addBorderPanel();
        addControl();
        addButtons();
        pack();
        DialogUtil.centerDialog(getOwner(), this);
        addWindowListener(new WindowAdapter() {
            // Runs after dispose, whether OK or Cancel was pressed.
            public void windowClosed(WindowEvent e) {
                control.setUniqueNameProvider(null);
                control.removeToolControlListener(FunctionalPrompt.this);
                FunctionalPrompt.this.removeWindowListener(this);
            }
        });
    }

    public String getID() {
        String id = null;
        if (control instanceof HelpProvider) {
            id = ((HelpProvider) control).getHelp();
        }
        return id;
    }

    /**
     * The OK handler sets isOK before apply and dispose, so show sees true once the modal call
     * returns.
     */
    protected void addListeners() {
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                isOK = true;
                control.apply();
                dispose();
            }
        });
        // This anonymous listener is added on top of the one the constructor registers as this,
        // and windowClosed removes only the latter; both enable OK on each validity change.
        control.addToolControlListener(new ToolControlListener() {
            public void isValid(boolean valid) {
                ok.setEnabled(valid);
            }
        });
    }

    public void addControl() {
        borderPanel.add(NL_CENTER, control);
    }

    public void addOK(Container c) {
        c.add(ok);
        // Sets the starting state from the control, because validity listeners only react to later
        // changes.
        ok.setEnabled(control.isToolValid());
    }

    public void addCancel(Container c) {
        JButton cancel = new JButton(STR_CANCEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Closes without apply, so the control's edits are not committed and isOK stays
                // false.
                dispose();
            }
        });

        c.add(cancel);
    }

    public void addButtons() {
        JPanel bottomPanel = new JPanel();
        addOK(bottomPanel);
        addCancel(bottomPanel);
        borderPanel.add(NL_SOUTH, bottomPanel);
    }

    public void addBorderPanel() {
        getContentPane().add(borderPanel);
    }

    /**
     * @see ToolControlListener#isValid(boolean)
     */

    public void isValid(boolean valid) {
        // Enables OK only while the control reports a valid tool.
        ok.setEnabled(valid);
    }
}
