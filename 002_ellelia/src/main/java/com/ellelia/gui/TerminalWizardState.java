package com.ellelia.gui;

/**
 * A wizard state after which the wizard can only finish. Finishing executes the state, and with
 * it the states that led to it.
 */
public class TerminalWizardState extends WizardModelState {
  protected String name;
  protected String description;

  public TerminalWizardState(String name) {
    this(name, "", null);
  }

  public TerminalWizardState(String name, String description, String iconName) {
    this.name = name;
    this.description = description;
    if (iconName != null) {
      setIconName(iconName);
    }
    setFinishOnly(true);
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

  public boolean canFinish() {
    return true;
  }

  public boolean hasNext() {
    return false;
  }

  public WizardModelState getNext() {
    return null;
  }

  /** Finishing runs execute, from the first state of the path down to this one. */
  public void finish() {
    execute();
  }

  public String getHelpContextId() {
    return (previousState != null) ? previousState.getHelpContextId() : null;
  }
}
