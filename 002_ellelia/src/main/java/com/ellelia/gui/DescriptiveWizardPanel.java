package com.ellelia.gui;

import java.awt.BorderLayout;

/**
 * A page of a DescriptiveWizardControl. It describes itself for the wizard's DescriptionPanel,
 * which shows the description when the page is shown.
 */
public abstract class DescriptiveWizardPanel extends WizardPanel implements DescriptionProvider {
  private final DescriptiveWizardControl wizard;

  public DescriptiveWizardPanel(DescriptiveWizardControl wizard) {
    super(new BorderLayout());
    this.wizard = wizard;
  }

  public DescriptiveWizardControl getWizard() {
    return wizard;
  }

  /** The name of the page. */
  public String getPanelName() {
    return getDescriptionHeader();
  }

  /** Called by the wizard each time the page is shown. */
  public void panelShown() {
  }

  /** Whether the user may go on from this page. */
  protected boolean isReady() {
    return true;
  }

  /** The values of a page are read by the wizard when it finishes; there is nothing to apply. */
  public void apply() {
  }
}
