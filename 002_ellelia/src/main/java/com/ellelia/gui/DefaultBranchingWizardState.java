package com.ellelia.gui;

/**
 * A branching wizard state with a name, description and icon, whose choices are added to it.
 */
public class DefaultBranchingWizardState extends BranchingWizardModelState {
  protected String name;
  protected String description;

  public DefaultBranchingWizardState(String name) {
    this(name, "", null);
  }

  public DefaultBranchingWizardState(String name, String description, String iconName) {
    this.name = name;
    this.description = description;
    if (iconName != null) {
      setIconName(iconName);
    }
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
