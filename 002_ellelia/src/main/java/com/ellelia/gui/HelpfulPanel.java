package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.help.HelpCallback;
import com.ellelia.help.HelpProvider;

import java.awt.LayoutManager;

/**
 * A panel whose help page is the one its HelpProvider names at the time help is asked for.
 */
public class HelpfulPanel extends GradientPanel {
  protected HelpProvider helpProvider;

  public HelpfulPanel(LayoutManager layout, HelpProvider provider) {
    super(layout);
    this.helpProvider = provider;
    App.setHelp(this, new HelpCallback() {
      public String getID() {
        return (helpProvider == null) ? null : helpProvider.getHelp();
      }
    });
  }

  public HelpProvider getHelpProvider() {
    return helpProvider;
  }
}
