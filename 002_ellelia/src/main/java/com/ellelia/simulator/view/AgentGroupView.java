/*
 * Builds the editing panel for one agent group, with a name field at the top, the view supplied by
 * the group's agent creator prototype in the middle, and the agent creator's view at the bottom.
 * Both child views are registered with the inherited container, so canApply, apply, lock and
 * unlock reach them. Leaving the name field or pressing Enter in it runs apply. That applies the
 * child views first and then renames the group, asking the configuration's name provider for a
 * unique name when another profile already has the typed one.
 */
package com.ellelia.simulator.view;

import com.ellelia.simulator.AgentGroup;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.SimulatorConfigurationException;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.api.view.ProfileRunnableViewProvider;
import com.ellelia.simulator.logger.Log;
import com.ellelia.util.UniqueNameProvider;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AgentGroupView extends ApplyableViewContainer {
    private static final String STR_COMPONENT_NOT_SELECTED = ResourceBundleManager.getString("component.not.selected"); //$NON-NLS-1$


    protected AgentGroup group;
    protected JTextField name;
    protected ApplyableView componentView;


    /**
     * AgentGroupView constructor.
     * @param agentGroup 
     */
    public AgentGroupView (AgentGroup  agentGroup) {
        this.group = agentGroup;
        // init runs inside the constructor, so any subclass overrides of init or its helpers run
        // before that subclass's own field initializers.
        init();
    }

    public AgentGroup getAgentGroup()  {
        return group;
    }
    
    public ApplyableView getComponentView() {
        return componentView;
    }

    protected void init() {
        setLayout(new BorderLayout());

        add(getMainView(), BorderLayout.CENTER);
        add(getAgentCreatorView(), BorderLayout.SOUTH);

        // The name field is created only inside getNorthMainView, which getMainView calls above,
        // so these listeners must be added after the panels are built. An override of
        // getNorthMainView that does not assign name would fail here with a NullPointerException.
        name.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {}

            public void focusLost(FocusEvent e) {
                apply();
            }
        });
        name.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });
    }

    protected JPanel getMainView() {
        JPanel mainView = new JPanel(new BorderLayout());
        mainView.add(getNorthMainView(), BorderLayout.NORTH);
        createComponentView();
        mainView.add(componentView, BorderLayout.CENTER);
        return mainView;
    }

    protected JPanel getNorthMainView() {
        JPanel north =  new JPanel(new BorderLayout());

        JPanel northWest = new JPanel();
        northWest.add(new JLabel(ResourceBundleManager.getString("name"))); //$NON-NLS-1$
        name = new JTextField(group.getID(), 25);
        northWest.add(name);

        north.add(northWest, BorderLayout.WEST);
        return north;
    }

    /**
     * The prototype's own view is used when it provides one. Otherwise, or when that view is null,
     * a plain container shows one of two labels: "not selected" when there is no creator or no
     * prototype, or "view not found" followed by the prototype's class name.
     */
    protected void createComponentView() {
        SimRunnable prototype = null;
        if (group.getAgentCreator() != null) {
            prototype = group.getAgentCreator().getPrototype();
        }
        if (prototype instanceof ProfileRunnableViewProvider) {
            componentView = ((ProfileRunnableViewProvider)prototype).getProfileRunnableView();
        }
        if (componentView == null) {
            componentView = new ApplyableViewContainer();
            String message = new String(STR_COMPONENT_NOT_SELECTED);
            if (prototype != null) {
                message = ResourceBundleManager.getString("view.not.found.for.component") + " " + //$NON-NLS-1$ //$NON-NLS-2$
                    prototype.getClass().getName();
            }
            componentView.add(new JLabel(message));
        }

        // Registering the view is what makes the container's canApply, apply, lock and unlock
        // include it.
        addApplyableView(componentView);
    }

    protected JPanel getAgentCreatorView() {
        JPanel agentView = new JPanel(new BorderLayout());

        ApplyableView agentCreatorView = AgentCreatorViewFactory.createView(group.getAgentCreator());
        addApplyableView(agentCreatorView);

        agentView.add(agentCreatorView, BorderLayout.CENTER);

        return agentView;
    }

    protected String validateInput() {
        return null;
    }

    /**
     * @see com.ellelia.simulator.view.TwoPhaseApplyable#canApply()
     */
    public String canApply() {
        String error = super.canApply();
        // A blank or whitespace-only name is not treated as an error. The field is refilled with
        // the group's current name, so apply then sees no change and skips the rename.
        if (name.getText().trim().length() == 0) {
            name.setText(group.getName());
        }
        return error;
    }

    /**
     * @see com.ellelia.simulator.view.TwoPhaseApplyable#apply()
     */
    public void apply() {
        try {
            String error = canApply();
            if (error != null) {
                throw new SimulatorConfigurationException(error);
            }
            super.apply(); // Apply views in profileRunnableView.

            // Rename the profile if name changed.
            SimulatorConfiguration config = group.getConfiguration();
            String newNameCandidate = name.getText();
            // Example: if a profile named "Agents" already exists and the user types "Agents", the
            // name provider is asked for a unique variant, with the group itself passed in.
            if (!newNameCandidate.equals(group.getName())) {
                String newName = null;
                if (config.getProfile(newNameCandidate) == null) {
                    newName = newNameCandidate;
                } else {
                    // Get a name that is unique.
                    UniqueNameProvider nameProvider = config.getProfileNameProvider();
                    newName = nameProvider.getUniqueName(newNameCandidate, group);
                }

                group.getConfiguration().attemptModifyProfile(group, group.getName(),newName);
                // change the name of the profile.
                group.setName(newName);
            }
        } catch (SimulatorConfigurationException e) {
            // Errors from canApply or from the configuration are logged rather than thrown, so the
            // focus and action listeners never see an exception.
            Log.general().error(e.getMessage());
        }
        // This runs on both success and failure, so after a failed rename the field shows the
        // group's real name again.
        name.setText(group.getName());
    }
    /**
     * @see com.ellelia.simulator.view.TwoPhaseApplyable#lock()
     */
    public void lock() {
        super.lock();
        // The name field is disabled along with the child views locked by the superclass.
        name.setEnabled(false);
    }
    /**
     * @see com.ellelia.simulator.view.TwoPhaseApplyable#unlock()
     */
    public void unlock() {
        super.unlock();
        name.setEnabled(true);
    }
}
