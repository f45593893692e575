package webtool.messaging.gui;

import com.ellelia.tool.wizard.AbstractToolConfigurationWizardStateProvider;
import com.ellelia.tool.wizard.ExecutableToolConfiguration;

import webtool.messaging.TransportConfiguration;

/** class for providing user interface states for the wizard */
public class TransportConfigurationWizardStateProvider extends AbstractToolConfigurationWizardStateProvider
{
	/**
	 * constructor for TransportConfigurationWizardStateProvider
	 * @param transportConfiguration the configuration to provide states for
	 * @param configuration the executable tool configuration passed to the selection state
	 * @param nextProvider continuing state provider, needed if a multistep wizard is desired
	 */
	public TransportConfigurationWizardStateProvider(TransportConfiguration transportConfiguration, ExecutableToolConfiguration configuration, AbstractToolConfigurationWizardStateProvider nextProvider)
	{
		// The selection state is created with this provider so it can hand wizard transitions back
		// to it.
		super(transportConfiguration, nextProvider);
		_selectorState = new TransportSelectionState(transportConfiguration, this, configuration);
		// init receives the state built on the line above, so these two steps must stay in this
		// order.
		init(_selectorState);
	}	
	
	private TransportSelectionState _selectorState;
}
