/*
 * Maps each registry wizard state to the Swing panel that renders it. The state's runtime type is
 * checked in a fixed order, the first match wins, and any state not listed gets null.
 */
package webtool.test.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

import webtool.test.wizard.bea.AquaLogicAssetsState;
import webtool.test.wizard.bea.AquaLogicPoliciesState;
import webtool.test.wizard.softwareag.RegistryQueryPanel;
import webtool.test.wizard.softwareag.SoftwareAGAssetsState;
import webtool.test.wizard.softwareag.SoftwareAGQueryState;

public class SwingRegistryWizardContainerFactory implements WizardContainerFactory 
{

	public WizardContainer createContainer(WizardModelState state) 
	{
		WizardContainer curPane = null;
		if (state instanceof RegistrySourceURLState)
		{
			curPane = new CreateFromRegistryAuthPanel((RegistrySourceURLState)state);
		}
		else if (state instanceof SoftwareAGQueryState)
		{
			curPane = new RegistryQueryPanel((SoftwareAGQueryState)state);
		}
		else if (state instanceof AquaLogicAssetsState) 
		{
			// The assets states here and below share one panel class built with the same integer
			// argument, while the policies state passes a different value to that panel.
			curPane = new RegistryAssetsPanel((RegistryState)state, 0);
		}
		else if (state instanceof AquaLogicPoliciesState) 
		{
			curPane = new RegistryAssetsPanel((RegistryState)state, 2);
		}
		else if (state instanceof SoftwareAGAssetsState)
		{
			curPane = new RegistryAssetsPanel((RegistryState)state, 0);
		}
		return curPane;
	}

}
