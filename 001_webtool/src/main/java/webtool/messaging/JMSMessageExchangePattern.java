/*
 * Presents the JMS request/response choice as one configuration entry with no control of its own.
 * It reads and writes through the JNDI settings and the transport settings that own them.
 * getExternalizables returns both underlying objects, so their state is what gets saved.
 */
package webtool.messaging;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.Util;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import webtool.app.WebtoolConstants;

public class JMSMessageExchangePattern implements ApplyableConfiguration {
	public static final String STR_MESSAGING_EXCHANGE_PATTERN = WebtoolConstants.get("message.exchange.pattern");


	private JNDIProperties _jndiProps;
	private TransportProperties _transProps;

	public JMSMessageExchangePattern(JNDIProperties props) {
		_jndiProps = props;
		
		// The transport settings are taken from the JNDI settings' parent. Any other parent is
		// logged as a warning, and _transProps stays null.
		Branch parent = _jndiProps.getParentBranch();
		if( parent instanceof TransportProperties) {
			_transProps = (TransportProperties)parent;	
		} else {
		    Logger.getLogger().warn(Util.debug(parent)+" instead of TransportProperties");
		}
	}

	public Vector<ApplyableConfiguration> getApplyableConfigurations() {
		return null;
	}

	public Object getKey() {
		return "JMS_MESSAGE_EXCHANGE_PATTERN";
	}

	public String getName() {
		return STR_MESSAGING_EXCHANGE_PATTERN;
	}

	public Component createControl( Branch parent ) {
		return null;	// this object has no control
	}

	/**
	 * A response is expected exactly when the transport is not one-way; passing false to
	 * setGetResponse makes it one-way.
	 */
	public boolean getGetResponse() {
		return !_transProps.getOneWay();
	}

	public void setGetResponse(boolean getResponse) {
		_transProps.setOneWay(!getResponse);
	}

	public boolean getCreateConsumerBeforeSend() {
		return _jndiProps.getCreateConsumerBeforeSend();
	}

	public void setCreateConsumerBeforeSent(boolean create) {
		_jndiProps.setCreateConsumerBeforeSend(create);
	}

	public List<ParasoftExternalizable> getExternalizables() {
		List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
		list.add(_jndiProps);
		list.add(_transProps);
		return list;
	}
}
