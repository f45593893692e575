package wizard.rule.gui;

/**
 * Target pane.
 */
public class TargetPane extends javax.swing.JPanel {
}
