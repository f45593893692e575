package webtool.rulewizard;

/**
 * Update docs action.
 */
public class UpdateDocsAction extends javax.swing.AbstractAction {
}
