package com.ellelia.net.jms;

import com.ellelia.net.NetConstants;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.Util;

/**
 * Loads the <code>SonicMQ</code> implementation through the class loader that holds the
 * SonicMQ client files.
 */
public class SonicMQFactory
{
	private static final String NL_SONICMQIMPL = "webtool.sonicmqimpl.SonicMQImpl"; //$NON-NLS-1$

	private static final String NL_SONICMQ_HTM = "sonicmq.htm"; //$NON-NLS-1$

	private SonicMQFactory()
	{
	}

	/**
	 * @return the implementation, or null when the loaded class is not a <code>SonicMQ</code>
	 * @throws DetailedMessageException when the client files are missing
	 */
	public static SonicMQ createSonicMQ(ClassLoader classLoader)
			throws DetailedMessageException
	{
		try
		{
			Class<?> sonicClass = Class.forName(NL_SONICMQIMPL, true, classLoader);
			Object sonic = sonicClass.getConstructor().newInstance();
			if (sonic instanceof SonicMQ)
			{
				return (SonicMQ)sonic;
			}
			Logger.getLogger().warn("got " + Util.debug(sonic) + " instead of " + NL_SONICMQIMPL); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (ReflectiveOperationException e)
		{
			report(e);
		}
		catch (SecurityException e)
		{
			report(e);
		}
		catch (IllegalArgumentException e)
		{
			report(e);
		}
		catch (NoClassDefFoundError e)
		{
			report(e);
		}
		return null;
	}

	private static void report(Throwable e)
			throws DetailedMessageException
	{
		throw new DetailedMessageException((e instanceof Exception) ? (Exception)e : null,
				NetConstants.get("sonicmq.client.files.missing"), //$NON-NLS-1$
				NetConstants.get("sonicmq.client.files.missing.detail", String.valueOf(e.getMessage())), //$NON-NLS-1$
				NL_SONICMQ_HTM);
	}
}
