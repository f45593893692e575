/*
 * Wizard state whose next step comes from the selected configuration: when that selection is an
 * ExecutableToolConfiguration with a wizard provider, the provider's selected state follows this
 * one.
 */
package com.ellelia.tool.wizard;

import com.ellelia.gui.ExecutableConfiguration;
import com.ellelia.gui.ExecutableConfigurationWizardState;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.WizardStateProvider;

import java.util.Vector;

/**
 * This implementation of ExecutableConfigurationWizardState the state to handle ExecutableToolConfiguration for a given executable configuration selected. 
 */
public class ExecutableToolConfigurationWizardState extends ExecutableConfigurationWizardState {

    public ExecutableToolConfigurationWizardState(String name, String description, Vector executableConfigurations) {
        super(name, description, executableConfigurations);
    }

    public boolean hasNext() {
        if (getNext() != null) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns null when the selection is another kind of configuration or has no provider, which
     * makes hasNext report false.
     */
    public WizardModelState getNext() {
        WizardModelState ret = null;
        ExecutableConfiguration configuration = getSelectedConfiguration();
        if (configuration instanceof ExecutableToolConfiguration) {
            WizardStateProvider provider = ((ExecutableToolConfiguration)configuration).getWizardProvider();
            if (provider != null) {
                ret = provider.getSelectedState();
            }
        }
        return ret;
    }
    
}
