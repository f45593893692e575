package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.help.HelpProvider;
import com.ellelia.tool.Tool;

/**
 * A ToolControl tied to a page of the online help: pressing help while the control has the
 * focus opens that page.
 */
public class HelpfulToolControl extends ToolControl implements HelpProvider {
  protected String helpId;

  public HelpfulToolControl(Tool aTool, String helpId) {
    this(aTool, true, helpId);
  }

  public HelpfulToolControl(Tool aTool, boolean addSubpanels, String helpId) {
    super(aTool, addSubpanels);
    this.helpId = helpId;
    App.setHelp(this, helpId);
  }

  /** The ID of the help page. */
  public String getHelp() {
    return helpId;
  }
}
