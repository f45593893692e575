/*
 * One step of a wizard in a linked graph. Each state holds a back link to the state before it and
 * a list of possible next states, which WizardModel walks to register itself. preNext points the
 * chosen next state back at this one, so going back retraces the path actually taken. Subclasses
 * decide the name, next step, finish rule and help context.
 */
package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

import java.util.List;
import java.util.Vector;

import javax.swing.Icon;

/**
 * A state from a wizard.
 */
public abstract class WizardModelState
  extends WizardChangeListenerCollection
  implements WizardDescriptionProvider {
  /**
   * setIconName appends one of these two suffixes, chosen by isMinimal.
   */
  private static final String NL_INDENT_SUFFIX = "-indent";
  private static final String NL_LG_SUFFIX = "-lg";
  
  protected static final String NL_SOA = "soa";
  protected static final String NL_WEB = "web";
  protected static final String NL_VIRT = "virt";
  protected static final String NL_VIRT_VALIDATE = "virtValidate";
  
  protected WizardModelState previousState;
  protected Vector<WizardModelState> nextStates;

  protected String iconName;

  protected WizardModel wizardModel;

  protected BannerProvider bannerProvider;

  private boolean finishOnly = false;

  public WizardModelState() {
    this(null);
  }

  public WizardModelState(WizardModelState previousState) {
    this.previousState = previousState;

    nextStates = new Vector<WizardModelState>();
  }

  public String getIconName() {
    return iconName;
  }

  public void setIconName(String iconName) {
    // With isMinimal false, "wizard" becomes "wizard-lg"; a null argument becomes "null-lg"
    // through string concatenation.
    this.iconName = iconName + (isMinimal() ? NL_INDENT_SUFFIX : NL_LG_SUFFIX);
  }

  public Icon getIcon() {
    return App.getApp().getIcon(iconName);
  }

  public String getDescription() {
    return "";
  }

  public boolean isMinimal() {
    return false;
  }

  public abstract String getName();

  /**
   * The base version only forwards to the previous state, so a call walks back along the chain to
   * the first state.
   */
  public void execute() {
    if (previousState != null) {
      previousState.execute();
    }
  }

  public boolean hasPrevious() {
    if (previousState != null) {
      return true;
    }

    return false;
  }

  public WizardModelState getBack() {
    return previousState;
  }

  public abstract boolean canFinish();

  public abstract boolean hasNext();

  public Vector<WizardModelState> getNextStates() {
    return nextStates;
  }

  public abstract WizardModelState getNext();

  public void finish() {
  }

  public void cancel() {
  }

  /**
   * Rewrites the next state's back link to this one on every step forward. The base version always
   * allows the step; a subclass returning false stops WizardModel.next from advancing.
   */
  public boolean preNext() {
    WizardModelState next = getNext();

    if (next != null) {
      next.previousState = this;
    }

    return true;
  }

  public boolean isEnabled() {
    return true;
  }

  public WizardModel getWizardModel() {
    return wizardModel;
  }

  /**
   * WizardModel.registerListeners calls this only while the field is null, so the first model to
   * register a state keeps it.
   */
  protected void setWizardModel(WizardModel wizardModel) {
    this.wizardModel = wizardModel;
  }

  public void setPreviousState(WizardModelState previousState) {
    this.previousState = previousState;
  }

  public boolean isFinishOnly() {
    return finishOnly;
  }

  protected void setFinishOnly(boolean finishOnly) {
    this.finishOnly = finishOnly;
  }

  /**
   * By default the key is the name, so two states with the same name share a key.
   */
  public Object getKey() {
    return getName();
  }

  public String toString() {
    return getName();
  }

  public WizardContainer createContainer(WizardContainerFactory factory) {
    return factory.createContainer(this);
  }

  public BannerProvider getBannerProvider() {
    return bannerProvider;
  }

  public void setBannerProvider(BannerProvider provider) {
    bannerProvider = provider;
  }

  public abstract String getHelpContextId();
  
  /**
   * Returns null, not an empty list, unless overridden.
   */
  public List<String> getFeatureSet() {
    return null;
  }
}
