/*
 * Shows a modal dialog in which the user picks whether errors or warnings sort first for the
 * wizard plug-in. The constructor builds two grouped radio buttons, sets them from the plug-in's
 * current preference, lays them out and then shows the dialog, blocking until it closes. OK writes
 * the chosen sort back to the plug-in and closes the dialog; Cancel closes it and leaves the
 * preference unchanged.
 */
package webtool.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import webtool.app.WebtoolConstants;

/**
 * Configuration dialog of the wizard plug-in: whether errors or warnings sort first. It shows
 * itself when made, and OK stores the choice in the plug-in.
 */
public class WizardDialog extends JDialog {

    private final WizardPlugIn plugIn;
    private final JRadioButton errors = new JRadioButton(WebtoolConstants.get("errors.first"));
    private final JRadioButton warnings = new JRadioButton(WebtoolConstants.get("warnings.first"));

    public WizardDialog(WizardPlugIn plugIn) {
        super((Frame)null, plugIn.getPrettyName(), true);
        this.plugIn = plugIn;
        ButtonGroup group = new ButtonGroup();
        group.add(errors);
        group.add(warnings);
        // Any preference other than WARNINGS selects errors, so an unrecognised value shows as
        // errors first; exactly one of the two buttons ends up selected.
        errors.setSelected(plugIn.getPreferredSort() != WizardPlugIn.WARNINGS);
        warnings.setSelected(plugIn.getPreferredSort() == WizardPlugIn.WARNINGS);
        JPanel choices = new JPanel(new GridLayout(2, 1));
        choices.add(errors);
        choices.add(warnings);
        JButton ok = new JButton(WebtoolConstants.get("ok"));
        JButton cancel = new JButton(WebtoolConstants.get("cancel"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The button group keeps exactly one button selected, so checking only warnings is
                // enough to choose between the two values.
                WizardDialog.this.plugIn.setPreferredSort(
                        warnings.isSelected() ? WizardPlugIn.WARNINGS : WizardPlugIn.ERRORS);
                dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(choices, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
        if (!java.awt.GraphicsEnvironment.isHeadless()) {
            setVisible(true);
        }
    }
}
