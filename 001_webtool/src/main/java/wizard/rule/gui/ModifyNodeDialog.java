/*
 * Edits one text of a rule component in a dialog with a text field and OK and Cancel buttons. The
 * constructor fills the field through read. OK passes the text to write, which stores it on the
 * component, refreshes the component's label and, when the viewer is a RuleViewer, rebuilds that
 * viewer. A rejected text keeps the dialog open and shows the error as the field's tooltip.
 */
package wizard.rule.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;
import wizard.rule.NodeComponent;
import wizard.rule.NumberComponent;
import wizard.rule.OutputComponent;
import wizard.rule.RuleComponent;
import wizard.rule.SetReferenceException;

/**
 * Edits the main text of a component (a node's property, a number's expression, an output's
 * body). OK writes it back and tells the viewer the rule changed.
 */
public class ModifyNodeDialog extends JDialog {

    private final RuleComponent component;
    private final FragmentViewer viewer;
    private final JTextField field = new JTextField(30);
    private boolean accepted;

    public ModifyNodeDialog(RuleComponent component, FragmentViewer viewer, boolean modal) {
        // There is no owner frame, and the title is the component's one-line description, the same
        // text its label shows.
        super((Frame)null, RuleComponentUI.describe(component), modal);
        this.component = component;
        this.viewer = viewer;
        field.setText(read());
        JButton ok = new JButton(WebtoolConstants.get("ok"));
        JButton cancel = new JButton(WebtoolConstants.get("cancel"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog closes only when write accepted the text; a failed write leaves it
                // open for another try.
                accepted = write(field.getText());
                if (accepted) {
                    dispose();
                }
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
        getContentPane().add(field, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    private String read() {
        // The types are tested in this order and the first match decides; any other component
        // starts with an empty field.
        if (component instanceof NumberComponent) {
            return ((NumberComponent)component).getExpression();
        } else if (component instanceof OutputComponent) {
            return ((OutputComponent)component).getBody();
        } else if (component instanceof NodeComponent) {
            return ((NodeComponent)component).getProperty();
        }
        return "";
    }

    private boolean write(String text) {
        try {
            if (component instanceof NumberComponent) {
                ((NumberComponent)component).setExpression(text);
            } else if (component instanceof OutputComponent) {
                ((OutputComponent)component).setBody(text);
            } else if (component instanceof NodeComponent) {
                ((NodeComponent)component).setProperty(text);
            }
        } catch (IllegalArgumentException e) {
            // The setter's message becomes the tooltip, and returning false keeps the dialog open;
            // no label refresh or viewer update happens.
            field.setToolTipText(e.getMessage());
            return false;
        } catch (SetReferenceException e) {
            field.setToolTipText(e.getMessage());
            return false;
        }
        // Runs even for a component of none of the three types, which had nothing written. A
        // RuleViewer then also rebuilds its tree and reports the change to its manager, while
        // other viewers get only the label refresh.
        component.getUI().refresh();
        if (viewer instanceof RuleViewer) {
            ((RuleViewer)viewer).ruleFragmentChanged();
        }
        return true;
    }

    /** Whether the last OK changed the component. */
    public boolean isAccepted() {
        // False after Cancel, after closing the window, or after an OK whose text was rejected.
        return accepted;
    }
}
