package webtool.rulewizard;

/**
 * View docs action.
 */
public class ViewDocsAction extends javax.swing.AbstractAction {
}
