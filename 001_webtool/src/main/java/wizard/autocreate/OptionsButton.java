package wizard.autocreate;

/**
 * Options button.
 */
public class OptionsButton extends javax.swing.JButton {
}
