package com.ellelia.tool.wizard;

import com.ellelia.gui.WizardStateProvider;
import com.ellelia.tool.ToolConfigurationExecutor;

/**
 * Interface for the tools that want to be configured from the the Wizard. This kind of tools must implement the method to get the Wizard and configure the tool according the
 * parameters setted by the user in the wizard. 
 */
public interface ToolConfigurationWizardBasedExecutor extends ToolConfigurationExecutor {
    
    /**
     * Called with the configuration asking for it. A null result means that configuration has no
     * further wizard states.
     */
    public WizardStateProvider getWizardProvider(ExecutableToolConfiguration config);

}
