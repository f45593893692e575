package wizard.rule.gui;

/**
 * Property pane.
 */
public class PropertyPane extends javax.swing.JPanel {
}
