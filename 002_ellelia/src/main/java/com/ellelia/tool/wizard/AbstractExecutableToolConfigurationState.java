package com.ellelia.tool.wizard;

import com.ellelia.gui.WizardModelState;

/**
 * This implementation of a state in a Wizard contains the necessary mechanisms to be able to execute the pointed configuration. This state should be implemented by all
 * the state in the Wizard that execute a particular configuration. 
 */
public abstract class AbstractExecutableToolConfigurationState extends WizardModelState {

    protected AbstractToolConfigurationWizardStateProvider _provider;
    protected ExecutableToolConfiguration _configuration;
    
    public AbstractExecutableToolConfigurationState(AbstractToolConfigurationWizardStateProvider provider, ExecutableToolConfiguration configuration) {
        this._provider = provider;
        this._configuration = configuration;    
    }

    /**
     * Any state that executes a configuration may end the wizard, whatever its position.
     */
    public boolean canFinish() {
        return true;
    }

    public void finish() {
        // With no configuration, finishing closes the wizard without running anything.
        if (_configuration != null) {
            _configuration.execute();
        }
    }
    
    public boolean hasNext() {
        // Derived from getNext, so subclasses only override getNext to control navigation.
        if (getNext() != null) {
            return true;
        } else {
            return false;
        }
    }
    
    public String getHelpContextId() {
    	return null;
    }

}
