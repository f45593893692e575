/*
 * Wizard model with one OutputWizardState built from the given output configurations; finishing is
 * delegated to the current state, and the preferred sizes match those of the multi-output model.
 */
package com.ellelia.tool.wizard;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.preferences.AppPreferenceProvider;

import java.util.Vector;

/**
 * This implementation of WizardModel creates a Wizard to ser the add output configurations. 
 *
 */
public class OutputProviderWizardModel extends WizardModel {

    private final static int WIZARD_WIDTH = 510;
    private final static int WIZARD_HEIGHT = 570;
    private final static int WIZARD_HEIGHT_WITH_DESCRIPTION = 620;
    
    public OutputProviderWizardModel(Vector<ApplyableConfiguration> outputConfigurations) {    
        Vector<WizardModelState> v = new Vector<WizardModelState>();

        OutputWizardState outputWizardState = new OutputWizardState(outputConfigurations);
        v.add(outputWizardState);
        super.initialize(v);
    }
    
    public int getPreferredWidth() {
        return WIZARD_WIDTH;
    }    
    
    public int getPreferredHeight() {
        // Height grows from 570 to 620 when the show tool descriptions preference is on; the width
        // stays 510 either way.
        int ret = WIZARD_HEIGHT;
        if (AppPreferenceProvider.getMiscPreferenceProvider().getShowToolDescriptions()) {
            ret = WIZARD_HEIGHT_WITH_DESCRIPTION;    
        }
        return ret;    
    }

    public void finish() {
        currentState.finish();
    }
}
