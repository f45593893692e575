package com.ellelia.gui;

import com.ellelia.tool.Tool;

/**
 * A wizard command that acts with a tool, which is set before the command executes.
 */
public interface ToolUserWizardCommand extends WizardCommand {
  /**
   * Sets the tool the command acts with.
   */
  void setTool(Tool tool);
}
