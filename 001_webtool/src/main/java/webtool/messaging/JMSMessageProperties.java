/*
 * Shows the name/value properties of a JMS message as a configuration entry. Its label is the
 * outgoing or the request variant, chosen by one bit of the modes mask. The list given to the
 * constructor is kept as is, handed to the properties control and returned by getMsgProperties,
 * and each of its pairs is listed for saving.
 */
package webtool.messaging;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import webtool.data.NameValuePair;

public class JMSMessageProperties implements ApplyableConfiguration {
	private static final String STR_REQUEST_MESSAGE_PROPERTIES = MessagingConstants.get("request.msg.properties");
	private static final String STR_OUTGOING_MSG_PROPERTIES = MessagingConstants.get("outgoing.msg.properties");
	public static final String REQUEST_MESSAGE_PROPERTIES_KEY = STR_REQUEST_MESSAGE_PROPERTIES;
	public static final String NL_JMS_MESSAGE_EXCHANGE_PATTERN_KEY = "JMS_MESSAGE_EXCHANGE_PATTERN";
	public static final String OUTGOING_MSG_PROPERTIES_KEY = STR_OUTGOING_MSG_PROPERTIES;
	private List<NameValuePair> msgProperties;
	private int modes;

	public JMSMessageProperties(Vector<NameValuePair> msgProperties, int modes) {
		this.msgProperties = msgProperties;
		this.modes = modes;
	}

	public String getName() {
		// 0x4000 marks an outgoing message
		if( ( modes & 0x4000 ) == 0x4000 ) {
			return STR_OUTGOING_MSG_PROPERTIES;
		} else {
			return STR_REQUEST_MESSAGE_PROPERTIES;
		}
	}

	public Object getKey() {
		return getName();
	}

	public Component createControl(Branch parentBranch) {
		PropertiesControl pc = new PropertiesControl(JNDIProperties.PROPERTIES, msgProperties, parentBranch);
		pc.adjustSize(new Dimension(300,100));
		return pc;
	}

	public Vector<ApplyableConfiguration> getApplyableConfigurations() {
		return null;
	}

	public List<NameValuePair> getMsgProperties() {
		return msgProperties;
	}

	public List<ParasoftExternalizable> getExternalizables() {
		List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
		// A null list yields an empty result; otherwise each pair is added on its own rather than
		// the list itself.
		if( this.msgProperties != null ) {
			Iterator<NameValuePair> it = this.msgProperties.iterator();
			while(it.hasNext()) list.add(it.next());
		}
		return list;
	}
}
