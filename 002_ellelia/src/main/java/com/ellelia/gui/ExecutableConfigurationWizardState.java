/*
 * Single-page wizard state that offers a vector of configurations and, on finish, runs the one the
 * user picked. It registers itself as a change listener on each ExecutableListConfiguration in the
 * vector, recursing into their nested lists. It gets the chosen configuration from a provider,
 * which is set directly or taken from the container built on the first successful createContainer
 * call. canFinish and finish both depend on that provider.
 */
package com.ellelia.gui;

import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.util.AppLogger;

import java.util.Iterator;
import java.util.Vector;

public class ExecutableConfigurationWizardState extends WizardModelState {
  private String name;
  private String description;
  private Vector executableConfigurations;
  private ExecutableConfigurationProvider provider;

  public ExecutableConfigurationWizardState(String name, String description, Vector executableConfigurations) {
    this.name = name;
    this.description = description;
    this.executableConfigurations = executableConfigurations;
    registerListeners(executableConfigurations);
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  protected void setDescription(String description) {
    this.description = description;
  }

  public Vector getExecutableConfigurations() {
    return executableConfigurations;
  }

  public void setExecutableConfigurations(Vector executableConfigurations) {
    this.executableConfigurations = executableConfigurations;
  }

  /**
   * Reports a next page only while another state is current; getNext returns null, so this state
   * acts as the last page.
   */
  public boolean hasNext() {
    if (getWizardModel().getCurrentState()!=this) {
      return true;
    }
    return false;
  }

  public WizardModelState getNext() {
    return null;
  }

  public boolean canFinish() {
    if (getSelectedConfiguration()!=null) {
      return true;
    }
    return false;
  }

  public void finish() {
    ExecutableConfiguration ec = getSelectedConfiguration();
    if (ec!=null) {
      ec.execute();
    }
  }

  /**
   * The container is created once and cached as the provider, and later calls return the cached
   * one. When the created container isn't a provider, the mismatch is logged, the provider stays
   * null, null is returned, and the next call tries again.
   */
  public WizardContainer createContainer(WizardContainerFactory factory) {
    if (provider == null) {
      WizardContainer container = super.createContainer(factory);
      if (container instanceof ExecutableConfigurationProvider) {
        provider = (ExecutableConfigurationProvider)container;
      }
      else {
        AppLogger.firewall("Expected ExecutableConfigurationProvider but got: " + container);
      }
    }
    return provider;
  }
  
  public void setExecutableConfigurationProvider(ExecutableConfigurationProvider provider) {
    this.provider = provider;
  }

  /**
   * Depth-first: each list configuration found gets this state as a listener, and its
   * getApplyableConfigurations are then scanned the same way; a null vector ends the branch, which
   * is what ExecutableListConfiguration returns.
   */
  private void registerListeners(Vector executableConfigurations) {
    if (executableConfigurations!=null) {
      Iterator it = executableConfigurations.iterator();
      while (it.hasNext()) {
        Object obj = it.next();
        if (obj instanceof ExecutableListConfiguration) {
          ExecutableListConfiguration config = (ExecutableListConfiguration)obj;
          config.addChangeListener(this);
          registerListeners(config.getApplyableConfigurations());
        }
      }
    }
  }

  public String getHelpContextId() {
    return "soatest_add_test_context_id";
  }

  /**
   * Null until a provider is set or created, which keeps canFinish false.
   */
  protected ExecutableConfiguration getSelectedConfiguration() {
    ExecutableConfiguration ret = null;
    if (provider!=null) {
      ret = (ExecutableConfiguration)provider.getSelectedConfiguration();
    }
    return ret;
  }
}
