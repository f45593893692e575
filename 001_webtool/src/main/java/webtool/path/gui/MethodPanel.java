package webtool.path.gui;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import webtool.scripting.MethodToolControl;

/**
 * A panel containing a MethodToolControl and, above it, a check box for
 * terminating the path on error.
 *  
 */
class MethodPanel extends JPanel {
    JCheckBox box;
    MethodToolControl control;

    /**
     * Create MethodPanel that uses a MethodToolControl
     * 
     * @param control  the control shown in the center of the panel
     */
    MethodPanel(MethodToolControl control) {
        // The control fills the center, and the terminate-on-error check box sits above it.
        super(new BorderLayout());
        this.control = control;
        add(control,"Center");
        box = new JCheckBox(BrowserItemToolSetPanel.terminatePathOnError);
        add(box,"North");
    }

    /**
     * Enables or disables both children. super is not called, so the panel's own enabled state
     * does not change.
     */
    public void setEnabled(boolean b){
        control.setEnabled(b);
        box.setEnabled(b);
    }
}

/* End of MethodPanel.java */
