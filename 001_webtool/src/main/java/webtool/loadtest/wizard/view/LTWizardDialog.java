package webtool.loadtest.wizard.view;

import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.WizardModel;
import com.ellelia.gui.wizard.WizardContainerFactory;

import javax.swing.JFrame;

import webtool.loadtest.wizard.LoadTestWizardLayout;

/**
 * <p> WizardDialog for servicing a LoadTest Configuration
 *
 */
public class LTWizardDialog extends WizardDialog {
	
    private static LTWizardDialog currentDialog;
    
    public static LTWizardDialog getCurrentDialog() {
        return currentDialog;
    }
    
    /**
     * @param parent main parent window
     * @param title window title
     * @param model WizardModel for letting the model know when to exit
     * @param factory WizardContainerFactory for generating the proper kind of state views
     * (allows the layout to remain generic for concrete implementations)
     */
	public LTWizardDialog(JFrame parent, String title, WizardModel model, WizardContainerFactory factory) {
		super(parent, title, model, factory, new LoadTestWizardLayout());
        // Holds the most recently built dialog, also after it closes. getCurrentDialog returns
        // null until one is built.
        currentDialog = this;
	}

	/**
	 * gives all the components implementing the cancel method a chance to clean up
	 * 
	 */
	public void cancel() {
		super.cancel();
		
		// The model is told only after the dialog's own cancel handling has run.
		getWizardModel().cancel();
	}

}
