package com.ellelia.gui;

import java.awt.LayoutManager;

/**
 * A panel of preferences. apply() stores what the panel shows; isOkToClose() may refuse closing
 * while the panel holds values that cannot be stored.
 */
public abstract class PreferencesPanel extends GradientPanel implements Applyable {
  public PreferencesPanel() {
    super();
  }

  public PreferencesPanel(LayoutManager layout) {
    super(layout);
  }

  public abstract void apply();

  /** Whether the panel may be closed now. */
  public boolean isOkToClose() {
    return true;
  }
}
