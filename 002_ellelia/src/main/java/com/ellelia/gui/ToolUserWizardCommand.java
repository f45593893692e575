package com.ellelia.gui;


/**
 * A wizard command of a tool user.
 */
public class ToolUserWizardCommand {
}
