/*
 * Wizard step that holds several OutputWizardState objects keyed by tool name and forwards
 * canFinish, finish, hasNext, getNext and the help id to the one named by the current tool name.
 * setToolName switches the target; a name with no entry makes each forwarded call fall back to
 * false or null, and finish then does nothing.
 */
package com.ellelia.tool.wizard;

import com.ellelia.gui.ExecutableConfigurationProvider;
import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

import java.util.Map;
import java.util.Set;

public class MultiOutputWizardState extends WizardModelState {
    private Map<String, OutputWizardState> _states;
    private String _toolName;
    
    public MultiOutputWizardState(Map<String, OutputWizardState> wizardStates) {
        _states = wizardStates;
        Set<String> keys = _states.keySet();
        // Starts on the first key in the map's iteration order, or an empty name when the map is
        // empty.
        _toolName = keys.isEmpty() ? "" : keys.iterator().next();
    }
    
    public Map<String, OutputWizardState> getWizardStates() {
        return _states;
    }
    
    public String getToolName() {
        return _toolName;
    }
    
    public void setToolName(String toolname) {
        _toolName = toolname;
    }
    
    private OutputWizardState getSelectedState() {
        return _states.get(_toolName);
    }

    public WizardContainer createContainer(WizardContainerFactory factory) {
        // When the container built by the superclass also provides executable configurations,
        // every held state gets that same provider, not just the selected one.
        WizardContainer ret = super.createContainer(factory);
        if (ret instanceof ExecutableConfigurationProvider) {
            for (OutputWizardState state : _states.values()) {
                state.setExecutableConfigurationProvider((ExecutableConfigurationProvider)ret);
            }
        }
        return ret;
    }

    @Override
    public String getName() {
        return GuiConstants.get("add.multiple.outputs");
    }

    public String getDescription() {
        // Uses the same text key as the default description of OutputWizardState.
        return GuiConstants.get("send.the.output.from");
    }
    
    public boolean canFinish() {
        OutputWizardState state = getSelectedState();
        return (state != null && state.canFinish());
    }

    public void finish() {
        OutputWizardState state = getSelectedState();
        if (state != null) state.finish();
    }

    public boolean hasNext() {
        OutputWizardState state = getSelectedState();
        return (state != null && state.hasNext());
    }
    
    public WizardModelState getNext() {
        OutputWizardState state = getSelectedState();
        return (state != null ? state.getNext() : null);
    }   
    
    public String getHelpContextId() {
        OutputWizardState state = getSelectedState();
        return (state != null ? state.getHelpContextId() : null);
    }

}
