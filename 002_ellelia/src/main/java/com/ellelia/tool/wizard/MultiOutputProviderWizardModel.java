/*
 * Wizard model with a single MultiOutputWizardState built from a map of output states keyed by
 * tool name; finishing is handed to whichever state is current.
 */
package com.ellelia.tool.wizard;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.preferences.AppPreferenceProvider;

import java.util.Map;
import java.util.Vector;

public class MultiOutputProviderWizardModel extends WizardModel {
    private final static int WIZARD_WIDTH = 510;
    private final static int WIZARD_HEIGHT = 570;
    private final static int WIZARD_HEIGHT_WITH_DESCRIPTION = 620;
    
    public MultiOutputProviderWizardModel(Map<String, OutputWizardState> wizardStates) {
        Vector<WizardModelState> v = new Vector<WizardModelState>();

        MultiOutputWizardState outputMultiWizardState = new MultiOutputWizardState(wizardStates);
        v.add(outputMultiWizardState);
        super.initialize(v);
    }
    
    public int getPreferredWidth() {
        return WIZARD_WIDTH;
    }    
    
    public int getPreferredHeight() {
        // Taller layout, 620 instead of 570, when the preference to show tool descriptions is on;
        // it is read on every call, so a changed preference applies the next time the size is
        // asked.
        int ret = AppPreferenceProvider.getMiscPreferenceProvider().getShowToolDescriptions() ? WIZARD_HEIGHT_WITH_DESCRIPTION : WIZARD_HEIGHT;
        return ret;
    }
    
    public void finish() {
        currentState.finish();
    }
}
