/*
 * Wizard model that adds a responder. It has one ExecutableToolConfigurationWizardState built from
 * the given output configurations and uses the same sizing rules as the other add wizards: width
 * 510, and height 570, or 620 when tool descriptions are shown.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModel;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.tool.wizard.ExecutableToolConfigurationWizardState;

import java.util.Vector;

import webtool.app.WebtoolConstants;

public class AddResponderWizardModel extends WizardModel {
    private static final String STR_NAME = WebtoolConstants.get("add.responder");
    private static final String STR_DESCRIPTION = WebtoolConstants.get("add.new.responder");
    private static final String NL_ICON_NAME = "AddTest";
    
    /**
     * The 620 height applies only when the tool-description preference is on; otherwise 570 is
     * used.
     */
    private static final int WIZARD_HEIGHT_WITH_DESCRIPTION = 620;
    private static final int WIZARD_HEIGHT = 570;
	private static final int WIZARD_WIDTH = 510;
    public AddResponderWizardModel(Vector outputConfigurations) {
        Vector v = new Vector();
        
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
	 * The preference is checked on each call rather than stored, so the height follows the current
	 * setting.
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
        this.currentState.finish();
    }
}
