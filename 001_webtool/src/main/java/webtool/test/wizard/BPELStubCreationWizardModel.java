/*
 * Single-step wizard model for creating a BPEL stub for the given test; it holds one
 * BPELStubWizardState, passes finish to it, and asks for a fixed 550 by 325 size.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModel;

import java.util.Vector;

import webtool.test.Test;

public class BPELStubCreationWizardModel extends WizardModel {
    private static final int HEIGHT = 325;
    private static final int WIDTH = 550;
    public BPELStubCreationWizardModel(Test test) {
        Vector states = new Vector();
        states.add(new BPELStubWizardState(test));
        this.initialize(states);
    }
    
    @Override
    public void finish() {
        this.currentState.finish();
    }
    
	public int getPreferredHeight() {
		return HEIGHT;
	}
	
	public int getPreferredWidth() {
		return WIDTH;
	}
	
}
