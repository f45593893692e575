package com.ellelia.tool.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.WizardStateProvider;

/**
 * Base class for a state provider class that is linked with a <code>ToolConfigurationWizardBasedExecutor</code>. The provider can be linked with another provider to allow 
 * a chain on providers.
 */
public abstract class AbstractToolConfigurationWizardStateProvider implements WizardStateProvider {

    /** The <code>ToolConfigurationWizardBasedExecutor</code> interface to execute the configurations based on wizards **/
    protected ToolConfigurationWizardBasedExecutor _toolConfiguration;
    /** The root state of this provider, so if we restart again th wizard, we can check if hasNext from this state **/
    private WizardModelState _initialState;
    
    /** Next provider to create a linked list **/
    private AbstractToolConfigurationWizardStateProvider _next = null;
    
    
    public AbstractToolConfigurationWizardStateProvider(ToolConfigurationWizardBasedExecutor toolConfiguration, AbstractToolConfigurationWizardStateProvider next) {
        this._toolConfiguration = toolConfiguration;    
        this._next = next;
    }
    
    /**
     * Must be called before getSelectedState is used. Until then it and the previous provider's
     * getNextInitialState return null.
     */
    protected void init(WizardModelState currentState) {
        this._initialState = currentState;
    }
    
    public WizardModelState getSelectedState() {
        return _initialState;
    }

    
    public void setNextWizardStateProvider(AbstractToolConfigurationWizardStateProvider provider) {
        this._next = provider;    
    }

    public AbstractToolConfigurationWizardStateProvider getNextWizardStateProvider() {
        return _next;
    }

    /**
     * Returns null at the end of the chain or when the next provider has not been initialised. A
     * null result lets the caller treat this provider's states as the last ones.
     */
    public WizardModelState getNextInitialState() {
        WizardModelState ret = null;
        if (_next != null) {
            ret = _next.getSelectedState();     
        }
        return ret;
    }

}
