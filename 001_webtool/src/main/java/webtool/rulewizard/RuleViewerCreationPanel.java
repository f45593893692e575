package webtool.rulewizard;

/**
 * Rule viewer creation panel.
 */
public class RuleViewerCreationPanel extends javax.swing.JPanel {
}
