/*
 * Holds the JMS message time-to-live as a scripted value resolved for each run, defaulting to "0".
 * It is exposed as a configuration entry with no control, whose only externalizable is itself. Its
 * saved form is a byte version followed by the value, and only version 1 can be read.
 */
package webtool.messaging;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import webtool.data.MultiValue;

public class JMSMessageExpiration implements ApplyableConfiguration, ParasoftExternalizable, Branch {
	private static final String JMS_MESSAGE_EXPIRATION = MessagingConstants.get("message.expiration");
	private final long DEFAULT_TIME_TO_LIVE = 0;
	private static final int VERSION = 1;
	private MultiValue messageTimeToLive;
	private Branch parent;

	public JMSMessageExpiration() {
		this(null);
	}

	public JMSMessageExpiration(Branch parent) {
		this.parent = parent;
		// The default long is turned into a string because the value is kept as a scripted
		// MultiValue with this object as its branch.
		this.messageTimeToLive = MultiValue.createScriptedValue(String.valueOf(DEFAULT_TIME_TO_LIVE), this);
	}

	public Component createControl(Branch parent) {
		return null;
	}

	public String getName() {
		return JMS_MESSAGE_EXPIRATION;
	}

	public Object getKey() {
		return getName();
	}

	public Vector<ApplyableConfiguration> getApplyableConfigurations() {
		return null;
	}

	public List<ParasoftExternalizable> getExternalizables() {
		List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
		list.add(this);
		return list;
	}

	public void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		messageTimeToLive.writeOn(out);
	}

	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		// Any version other than 1 throws UnsupportedVersion, whether it is out of range or simply
		// not listed in the switch.
		int version = in.readByteVersion();
		if(version <= VERSION && version >= 1) {
			switch (version) {
				case 1:
					messageTimeToLive = MultiValue.readFrom(in, this);
					break;
				default:
					throw new UnsupportedVersion(version);
			}
		} else throw new UnsupportedVersion(version);
	}

	/**
	 * Returns the branch's parent if it has one
	 *
	 * @return the branch's parent
	 */
	public Branch getParentBranch() {
		return parent;
	}

	public MultiValue getMessageTimeToLive() {
		return messageTimeToLive;
	}
	
	public long getTimeToLiveValue(IBatchContext context) {
		// Resolves the value in the given context and parses it as a long. For example, "60000"
		// yields 60000, while "abc" is reported to the context with that text and 0 is returned. A
		// null value also makes parseLong throw NumberFormatException, so it takes the same path.
		String value = messageTimeToLive.getValue(context);
		long ret = 0;
		try {
			ret = Long.parseLong(value);
		} catch (NumberFormatException e) {
			context.report(MessagingConstants.get("time.to.live.is.not.an.integer", value));
		}
		return ret;
	}

}
