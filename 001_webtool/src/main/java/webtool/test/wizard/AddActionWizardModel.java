/*
 * Wizard model with one ExecutableToolConfigurationWizardState for adding an action, built from
 * the given output configurations and shown with the "AddTest" icon. Its preferred size is a fixed
 * width and a height that depends on whether the tool-description preference is on.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.tool.wizard.ExecutableToolConfigurationWizardState;

import java.util.Vector;

import webtool.app.WebtoolConstants;

public class AddActionWizardModel extends WizardModel {
    private static final String STR_NAME = WebtoolConstants.get("add.action");
    private static final String STR_DESCRIPTION = WebtoolConstants.get("add.new.action");
    private static final String NL_ICON_NAME = "AddTest";
    
    /**
     * With tool descriptions shown, the dialog is 50 pixels taller (620 against 570) to make room
     * for the description text.
     */
    private static final int WIZARD_HEIGHT_WITH_DESCRIPTION = 620;
    private static final int WIZARD_HEIGHT = 570;
	private static final int WIZARD_WIDTH = 510;
    public AddActionWizardModel(Vector outputConfigurations) {
        Vector<WizardModelState> v = new Vector<WizardModelState>();
        
        ExecutableToolConfigurationWizardState addResponderWizardState = 
            new ExecutableToolConfigurationWizardState(STR_NAME, STR_DESCRIPTION, outputConfigurations);
		addResponderWizardState.setIconName(NL_ICON_NAME);
		v.add(addResponderWizardState);
        
        this.initialize(v);
    }
    
	public int getPreferredWidth() {
		return WIZARD_WIDTH;
	}

	/**
	 * The preference is read on every call, so a change to the setting takes effect the next time
	 * the size is asked for.
	 */
	public int getPreferredHeight() {
		int ret = WIZARD_HEIGHT;
		
		if(AppPreferenceProvider.getMiscPreferenceProvider().getShowToolDescriptions()){
			ret = WIZARD_HEIGHT_WITH_DESCRIPTION;
		}
		
		return ret;
	}

	@Override
    public void finish() {
        // There is only one state, so finishing the wizard is handed straight to that current
        // state.
        this.currentState.finish();
    }
}
