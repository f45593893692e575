/*
 * Builds a modal dialog that turns an error into a suppression. The error supplies its own
 * radio-button choices, and the user picks one and says whether to keep it. OK asks the error for
 * a suppression of the chosen index and hands it to the view, either to store in the error's
 * project or only to hide the errors shown now. Cancel closes the dialog without changing
 * anything.
 */
package webtool.errview;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.suppress.Suppression;

/**
 * Asks how an error is to be suppressed: the error's own choices (e.g. every error about the
 * same URL, or every error of its kind), and whether the suppression is kept (in the project)
 * or only hides the errors shown now.
 */
public class SuppressionDialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    private static final String STR_SUPPRESS = WebtoolConstants.get("suppress");
    private static final String STR_OK = WebtoolConstants.get("ok");
    private static final String STR_CANCEL = WebtoolConstants.get("cancel");
    private static final String STR_KEEP = WebtoolConstants.get("keep.suppression.in.project");

    private final ErrorView view;
    private final ErrorContext error;
    private final JRadioButton[] choices;
    private final JCheckBox keep;

    public SuppressionDialog(ErrorView view, ErrorContext error)
    {
        // The owner is the console when the application object exists, otherwise null. Because the
        // dialog is modal, showing it blocks until OK or Cancel disposes it.
        super(WebtoolApp.getWebtoolApp() != null ? WebtoolApp.getWebtoolApp().getWebtoolConsole() : null,
              STR_SUPPRESS, true);
        this.view = view;
        this.error = error;
        JRadioButton[] specific = error.getSpecificSuppressions();
        // When the error returns null, one button with the error's label is used instead, and its
        // index 0 becomes the type passed to createSuppression.
        choices = specific != null ? specific : new JRadioButton[] {new JRadioButton(error.getLabel())};
        JPanel options = new JPanel(new GridLayout(0, 1));
        options.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        // The group makes the choices exclusive, so at most one is selected when OK reads them.
        ButtonGroup group = new ButtonGroup();
        for (JRadioButton b : choices) {
            group.add(b);
            options.add(b);
        }
        // Preselecting the first choice makes type 0 the default suppression.
        choices[0].setSelected(true);
        // Keeping is on by default, so OK stores the suppression in the project unless the box is
        // cleared.
        keep = new JCheckBox(STR_KEEP, true);
        options.add(keep);

        JButton ok = new JButton(STR_OK);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                ok();
            }
        });
        JButton cancel = new JButton(STR_CANCEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        // Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(ok);
        getContentPane().add(options, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(getOwner());
    }

    private void ok()
    {
        // The index of the selected button is the suppression type. With three choices and the
        // second selected, type is 1; with none selected it stays 0.
        int type = 0;
        for (int i = 0; i < choices.length; i++)
            if (choices[i].isSelected())
                type = i;
        Suppression s = error.createSuppression(type);
        // If the error gives no suppression for that type, or there is no view, the dialog only
        // closes.
        if (s != null && view != null) {
            if (keep.isSelected())
                view.suppress(ErrorView.getProject(error), s);
            else
                view.hide(s);
        }
        dispose();
    }
}
