/*
 * Builds the editing view for an agent creator. A RealTimeAgentCreator gets its own
 * RealTimeAgentCreatorView. Any other creator, including null, gets a placeholder panel with a
 * "component not found" label.
 */
package com.ellelia.simulator.view;

import com.ellelia.simulator.AgentCreator;
import com.ellelia.simulator.RealTimeAgentCreator;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Factory for creating views for different types of agent creators.
 */
public class AgentCreatorViewFactory {

    private static final String STR_COMPONENT_NOT_FOUND = ResourceBundleManager.getString("component.not.found"); //$NON-NLS-1$

    public static ApplyableView createView (AgentCreator agentCreator) {
        if (agentCreator instanceof RealTimeAgentCreator) {
            return new RealTimeAgentCreatorView((RealTimeAgentCreator)agentCreator);
        } else { // agent creator not found, display default empty Panel
            // The placeholder has nothing to check or store, so canApply always reports no error
            // and apply does nothing.
            ApplyableView defaultView = new ApplyableView() {
                public String canApply() {
                    return null;
                }
                public void apply() {
                }
            };
            defaultView.add(new JLabel(STR_COMPONENT_NOT_FOUND), BorderLayout.CENTER);
            return defaultView;
        }
    }
}
