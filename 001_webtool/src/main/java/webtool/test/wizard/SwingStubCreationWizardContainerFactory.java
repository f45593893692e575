/*
 * Chooses the Swing panel for a stub wizard state: the creation state gets the creation panel, the
 * deployment state gets the deployment panel, and any other state yields null.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

public class SwingStubCreationWizardContainerFactory implements WizardContainerFactory {

	public WizardContainer createContainer(WizardModelState state) {
		WizardContainer curPane = null;
		if (state instanceof StubCreationWizardModelState)
		{
			curPane = new StubCreationPanel((StubCreationWizardModelState)state);
		}
		else if (state instanceof StubDeploymentWizardModelState) 
		{
			curPane = new StubDeploymentPanel((StubDeploymentWizardModelState)state);
		}
		
		return curPane;
	}

}
