package com.ellelia.tool.wizard;

import com.ellelia.gui.ExecutableConfiguration;
import com.ellelia.gui.WizardStateProvider;
import com.ellelia.tool.Tool;

/**
 * This implementation of an ExecutableConfiguration allows to configure and get the Wizard that allows to configure a tool with the required parameters.
 */
public class ExecutableToolConfiguration extends ExecutableConfiguration {

    private ToolConfigurationWizardBasedExecutor _toolConfig;
    
    /**
     * Without an executor, configureTool does nothing and getWizardProvider returns null.
     */
    public ExecutableToolConfiguration(String name) {
        this(name, null);    
    }
    
    public ExecutableToolConfiguration(String name, ToolConfigurationWizardBasedExecutor toolConfig) {
        super(name);
        this._toolConfig = toolConfig;    
    }

    public void configureTool(Tool tool) {
        if (_toolConfig != null) {
            _toolConfig.configure(tool);
        }
    }
    
    public WizardStateProvider getWizardProvider() {
        // A null provider makes ExecutableToolConfigurationWizardState report no next state, so
        // the wizard can end on the selection page.
        WizardStateProvider ret = null;
        if (_toolConfig != null) {
            ret = _toolConfig.getWizardProvider(this);    
        }
        return ret;
    }    
    
    public ToolConfigurationWizardBasedExecutor getToolConfigExecutor() {
        return _toolConfig;    
    }
}
