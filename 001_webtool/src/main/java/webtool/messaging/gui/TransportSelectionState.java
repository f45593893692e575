package webtool.messaging.gui;

import com.ellelia.gui.WizardModelState;
import com.ellelia.tool.wizard.AbstractExecutableToolConfigurationState;
import com.ellelia.tool.wizard.ExecutableToolConfiguration;

import webtool.messaging.MessagingConstants;
import webtool.messaging.Protocol;
import webtool.messaging.TransportConfiguration;

/** Wizard state for selecting a transport */
public class TransportSelectionState extends AbstractExecutableToolConfigurationState
{
	/**
	 * constructor for TransportSelectionState
	 * @param transportConfiguration configuration that owns this state
	 * @param provider provider that will used to transition to the next state
	 * @param configuration the executable tool configuration
	 */
	public TransportSelectionState(TransportConfiguration transportConfiguration, TransportConfigurationWizardStateProvider provider, ExecutableToolConfiguration configuration)
	{
		super(provider, configuration);
		// The protocol getter and setter below read and write this configuration directly, so a
		// selection made here shows in every holder of the same object.
		_transportConfiguration = transportConfiguration;
	}	
	
	/**
	 * returns the next state for the wizard, always returns null because
	 * this is the last state in the wizard
	 * @return null
	 */
	public WizardModelState getNext()
	{
		return null;
	}

	/**
	 * returns selected protocol type
	 * @return selected protocol type
	 */
	public Protocol getSelectedProtocol()
	{
		return _transportConfiguration.getSelectedProtocol();
	}
	
	/**
	 * sets selected protocol type
	 * @param protocol selected protocol type
	 */
	public void setSelectedProtocol(Protocol protocol)
	{
		_transportConfiguration.setSelectedProtocol(protocol);
	}
	/**
	 * Returns the same configuration instance passed to the constructor, not a copy.
	 */
	public TransportConfiguration getConfiguration()
    {
	    return _transportConfiguration;
    }

	/** title of this page */
	private static final String STR_SELECT_TRANSPORT 
		= MessagingConstants.get("select.transport");
	
	/**
	 * returns a title for this page of the wizard
	 * @return the localized "select transport" title
	 */
	public String getName()
	{
		// The title is looked up once when the class loads, so the same string is returned for the
		// life of the class.
		return STR_SELECT_TRANSPORT;
	}
	
	/** the transport configuration edited by this state */
	private TransportConfiguration _transportConfiguration;
}
