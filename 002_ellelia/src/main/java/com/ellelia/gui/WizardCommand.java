/*
 * Wizard command type that redeclares the inherited no-argument execute method.
 */
package com.ellelia.gui;

import com.ellelia.app.AppCommand;

public interface WizardCommand extends AppCommand {

	@Override
	void execute();
}
