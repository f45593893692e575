package com.ellelia.event;

import com.ellelia.api.IEvent;
import com.ellelia.net.jms.JMSConnectionSettings;
import com.ellelia.net.jms.JMSProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.VariableResolver;

import javax.jms.Message;

public class StatisticsEventSource extends JMSEventSource {
	private static final String NL_LABEL = "Virtualize Server Statistics"; //NLS

	/**
	 * Constructor.
	 */
	public StatisticsEventSource(JMSConnectionSettings con) {
		// Connection settings come from the caller rather than being created here.
		super(con);
	}

	public void setProvider(JMSProvider provider) {
		_provider = provider;
	}

	public void initProvider(ClassLoader cl) throws DetailedMessageException {
		// Without a provider, initialization does nothing.
		if (_provider != null) {
			try {
				_provider.init(cl);
			} catch (Throwable e) {
				throw new DetailedMessageException(e, "Failed to initialize the server statistics subscriber",
						_provider.getClassNotFoundExceptionDetails());
			}
		}
	}

	// SourceMBean API
	/**
	 * Gets short string describing this source. The label is displayed to users
	 * in tree-like views.
	 */
	public String getLabel() {
		return NL_LABEL;
	}

	/**
	 * Gets a description of the bridge. This is a more detailed explanation
	 * that may include version number, default ports, etc.
	 */
	public String getDescription() {
		return NL_LABEL;
	}

	public IEvent createEvent(Message msg, VariableResolver resolver, Branch branch) {
		// Every received message is wrapped as a StatisticsEvent using the current provider.
		return new StatisticsEvent(msg, _provider);
	}
}
