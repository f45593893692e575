package wizard.rule.gui;

/**
 * Modify node dialog.
 */
public class ModifyNodeDialog extends javax.swing.JDialog {
}
