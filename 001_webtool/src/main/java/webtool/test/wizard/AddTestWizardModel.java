/*
 * Wizard model that adds a test case. It wraps one ExecutableToolConfigurationWizardState made
 * from the given output configurations, shows the "AddTest" icon, and is sized 510 wide by 570
 * high, or 620 high when the tool-description preference is on.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModel;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.tool.wizard.ExecutableToolConfigurationWizardState;

import java.util.Vector;

import webtool.app.WebtoolConstants;

public class AddTestWizardModel extends WizardModel {
    private static final String STR_NAME = WebtoolConstants.get("add.test2");
    private static final String STR_DESCRIPTION = WebtoolConstants.get("add.new.test.case");
    private static final String NL_ICON_NAME = "AddTest";
    
    /**
     * The extra 50 pixels are used only when descriptions are shown; see getPreferredHeight.
     */
    private static final int WIZARD_HEIGHT_WITH_DESCRIPTION = 620;
    private static final int WIZARD_HEIGHT = 570;
	private static final int WIZARD_WIDTH = 510;
    public AddTestWizardModel(Vector outputConfigurations) {
        Vector v = new Vector();
        
        ExecutableToolConfigurationWizardState addTestWizardState = 
            new ExecutableToolConfigurationWizardState(STR_NAME, STR_DESCRIPTION, outputConfigurations);
		addTestWizardState.setIconName(NL_ICON_NAME);
		v.add(addTestWizardState);
        
        
        this.initialize(v);
    }
    
	public int getPreferredWidth() {
		return WIZARD_WIDTH;
	}

	/**
	 * The height is recomputed from the preference on every call.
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
