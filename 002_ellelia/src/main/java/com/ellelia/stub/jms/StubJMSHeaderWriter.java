package com.ellelia.stub.jms;

import com.ellelia.stub.AbstractStubHeaderWriter;
import com.ellelia.stub.IStubHeaderProvider;
import com.ellelia.util.StringUtil;

import java.util.Iterator;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Writes the additional headers of a stub response to a JMS message: the standard JMS headers
 * that a sender may set (JMSCorrelationID, JMSType, JMSPriority, JMSDeliveryMode,
 * JMSExpiration) through their setters, every other header as a string property.
 */
public class StubJMSHeaderWriter extends AbstractStubHeaderWriter
{
	private static final String NL_CORRELATION_ID = "JMSCorrelationID"; //$NON-NLS-1$
	private static final String NL_TYPE = "JMSType"; //$NON-NLS-1$
	private static final String NL_PRIORITY = "JMSPriority"; //$NON-NLS-1$
	private static final String NL_DELIVERY_MODE = "JMSDeliveryMode"; //$NON-NLS-1$
	private static final String NL_EXPIRATION = "JMSExpiration"; //$NON-NLS-1$
	private static final String NL_PERSISTENT = "PERSISTENT"; //$NON-NLS-1$

	public StubJMSHeaderWriter(IStubHeaderProvider provider)
	{
		super(provider);
	}

	/**
	 * Any object other than a JMS message is ignored. A header that cannot be set is logged
	 * and skipped.
	 */
	@Override
	public void writeTo(Object target)
	{
		if (!(target instanceof Message))
		{
			return;
		}
		Message message = (Message)target;
		Iterator<Map.Entry<String, String>> iter = getHeaders();
		if (iter == null)
		{
			return;
		}
		while (iter.hasNext())
		{
			Map.Entry<String, String> entry = iter.next();
			String name = entry.getKey();
			String value = entry.getValue();
			if (!StringUtil.hasContent(name))
			{
				continue;
			}
			try
			{
				write(message, name, value);
			}
			catch (JMSException e)
			{
				Logger.getLogger().warn(e);
			}
			catch (NumberFormatException e)
			{
				Logger.getLogger().warn(e);
			}
		}
	}

	private static void write(Message message, String name, String value) throws JMSException
	{
		if (NL_CORRELATION_ID.equalsIgnoreCase(name))
		{
			message.setJMSCorrelationID(value);
		}
		else if (NL_TYPE.equalsIgnoreCase(name))
		{
			message.setJMSType(value);
		}
		else if (NL_PRIORITY.equalsIgnoreCase(name))
		{
			message.setJMSPriority(Integer.parseInt(value.trim()));
		}
		else if (NL_DELIVERY_MODE.equalsIgnoreCase(name))
		{
			String v = value.trim();
			int mode = NL_PERSISTENT.equalsIgnoreCase(v) ? DeliveryMode.PERSISTENT
				: v.matches("\\d+") ? Integer.parseInt(v) : DeliveryMode.NON_PERSISTENT; //$NON-NLS-1$
			message.setJMSDeliveryMode(mode);
		}
		else if (NL_EXPIRATION.equalsIgnoreCase(name))
		{
			message.setJMSExpiration(Long.parseLong(value.trim()));
		}
		else
		{
			message.setStringProperty(name, value);
		}
	}
}
