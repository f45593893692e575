/*
 * Swing panel for the BPEL stub wizard step that shows a fixed label and returns itself as the
 * container component the wizard displays.
 */
package webtool.test.wizard;

import com.ellelia.gui.wizard.SwingWizardContainer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BPELStubWizardPanel extends JPanel implements SwingWizardContainer {
    public BPELStubWizardPanel(BPELStubWizardState state) {
        this.add(new JLabel("BPEL Stubs rock"));
    }

    @Override
    public Component getComponent() {
        return this;
    }
}
