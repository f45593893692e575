package wizard.autocreate;

/**
 * Template panel.
 */
public class TemplatePanel extends javax.swing.JPanel {
}
