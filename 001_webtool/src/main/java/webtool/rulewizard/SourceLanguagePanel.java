package webtool.rulewizard;

/**
 * Source language panel.
 */
public class SourceLanguagePanel extends javax.swing.JPanel {
}
