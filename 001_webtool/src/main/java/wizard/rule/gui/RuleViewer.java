package wizard.rule.gui;

/**
 * Rule viewer.
 */
public class RuleViewer extends javax.swing.JPanel {
}
