package webtool.rulewizard;

/**
 * Dictionary tab.
 */
public class DictionaryTab extends javax.swing.JPanel {
}
