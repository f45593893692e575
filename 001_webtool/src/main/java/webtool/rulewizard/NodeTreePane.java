package webtool.rulewizard;

/**
 * Node tree pane.
 */
public class NodeTreePane extends javax.swing.JScrollPane {
}
