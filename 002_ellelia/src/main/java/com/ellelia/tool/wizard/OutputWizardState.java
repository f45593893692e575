/*
 * Wizard step listing output configurations, which registers itself as a change listener on every
 * OutputProviderConfiguration and ExecutableListConfiguration in the list, including those nested
 * under output providers. update replaces the list and description and can be called again after
 * construction.
 */
package com.ellelia.tool.wizard;

import com.ellelia.gui.ExecutableListConfiguration;
import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.output.OutputProviderConfiguration;

import java.util.Iterator;
import java.util.Vector;

/**
 * This implementation of a ExecutableToolConfigurationWizardState contains all configuration that can be executed (outputs) 
 */
public class OutputWizardState extends ExecutableToolConfigurationWizardState {
    
    private static final String STR_NAME = GuiConstants.get("add.output");

    private static final String STR_DESCRIPTION = GuiConstants.get("send.the.output.from");

    private static final String NL_ICON_NAME = "CheckLinks";

    public OutputWizardState() {
        // Starts with an empty list rather than null.
        this(new Vector());
    }
    
    public OutputWizardState(Vector outputConfigurations) {
        super(STR_NAME, STR_DESCRIPTION, outputConfigurations);
        // The list passed to super is set again here so listeners get registered and the default
        // description is applied.
        update(outputConfigurations, STR_DESCRIPTION);
        setIconName(NL_ICON_NAME);
    }
    
    public void update(Vector outputConfigurations, String description) {
        setExecutableConfigurations(outputConfigurations);
        registerListeners(outputConfigurations);

        // A null description falls back to the default text from GuiConstants.
        if (description == null) {
            description = STR_DESCRIPTION;
        }
        setDescription(description);
    }

    private void registerListeners(Vector outputConfigurations) {
        if (outputConfigurations != null) {
            for (Iterator it = outputConfigurations.iterator(); it.hasNext(); ) {
                Object obj = it.next();
                // An object of both types is handled by this branch; entries of other types get no
                // listener.
                if (obj instanceof OutputProviderConfiguration) {
                    OutputProviderConfiguration config = (OutputProviderConfiguration)obj;
                    config.addChangeListener(this);
                    // Recursion walks nested applyable configurations to any depth, so a provider
                    // inside a provider is also observed.
                    registerListeners(config.getApplyableConfigurations());
                }
                else if (obj instanceof ExecutableListConfiguration) {
                    ExecutableListConfiguration config = (ExecutableListConfiguration)obj;
                    config.addChangeListener(this);
                }
            }
        }
    }
    
    public String getHelpContextId() {
        return "soatest_add_output_context_id";
    }
}
