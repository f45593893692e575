/*
 * Keeps the user's choice between a deployed component, picked by name, and an archive file, and
 * acts on it. With a deployed component, finishing finds the deployment whose descriptor name
 * matches the chosen name and passes its archive location to the listener. Otherwise the next page
 * is a local-location state given this state and the same listener. The names offered come from
 * the deployments in the simulator preferences' component preferences.
 */
package com.ellelia.simulator.component.archive;

import com.ellelia.gui.WizardModelState;
import com.ellelia.simulator.SimulatorPreferences;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.util.Vector;

/**
 * The wizard page where the user chooses between a built-in (deployed)
 * component and an archive file. Choosing a file leads to a
 * {@link ComponentLocalLocationState}; finishing with a built-in component
 * hands its location to the listener.
 */
public class ComponentArchiveSelectionState extends WizardModelState {

  /**
   * The page name is read from the resource bundle once, when the class loads.
   */
  private static final String STR_NAME = ResourceBundleManager.getString("builtin.components"); //$NON-NLS-1$

  private final SimulatorPreferences prefs;
  private final ArchiveSelectionListener listener;
  /**
   * Starts true, so a new page offers deployed components first.
   */
  private boolean useBuiltIn = true;
  private String selectedComponent;

  public ComponentArchiveSelectionState(SimulatorPreferences prefs, ArchiveSelectionListener listener) {
    this.prefs = prefs;
    this.listener = listener;
  }

  public boolean getUseBuiltIn() {
    return useBuiltIn;
  }

  public void setUseBuiltIn(boolean useBuiltIn) {
    this.useBuiltIn = useBuiltIn;
  }

  public String getSelectedComponent() {
    return selectedComponent;
  }

  public void setSelectedComponent(String name) {
    this.selectedComponent = name;
  }

  private Vector<ComponentDeploymentOutput> getDeployments() {
    return prefs.getComponentPrefs().getDeployments();
  }

  /**
   * Returns the names of the deployed components.
   */
  public String[] getComponentNames() {
    Vector<String> names = new Vector<String>();
    for (ComponentDeploymentOutput out : getDeployments()) {
      // Failed deployments and those without a descriptor are skipped, so the array may be shorter
      // than the list, or empty.
      if (out.getDeployment() != null && out.getDeployment().getDescriptor() != null) {
        names.add(out.getDeployment().getDescriptor().getComponentName());
      }
    }
    return names.toArray(new String[names.size()]);
  }

  public String getName() {
    return STR_NAME;
  }

  public boolean canFinish() {
    // An archive file cannot finish here; it must go through the next page.
    return useBuiltIn && selectedComponent != null;
  }

  public boolean hasNext() {
    return !useBuiltIn;
  }

  public WizardModelState getNext() {
    // Each call makes a new next-page state.
    return useBuiltIn ? null : new ComponentLocalLocationState(this, listener);
  }

  public void finish() {
    if (!useBuiltIn || selectedComponent == null) {
      return;
    }
    // The first deployment whose name matches wins; if none matches, the listener is not called.
    for (ComponentDeploymentOutput out : getDeployments()) {
      ComponentDeployment d = out.getDeployment();
      if (d != null && d.getDescriptor() != null
          && selectedComponent.equals(d.getDescriptor().getComponentName())) {
        listener.archiveSelected(out.getLocation());
        return;
      }
    }
  }

  public String getHelpContextId() {
    return null;
  }
}
