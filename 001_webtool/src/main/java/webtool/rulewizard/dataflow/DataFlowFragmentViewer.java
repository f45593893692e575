package webtool.rulewizard.dataflow;

/**
 * Data flow fragment viewer.
 */
public class DataFlowFragmentViewer extends javax.swing.JPanel {
}
