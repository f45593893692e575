/*
 * Builds the MQ transport monitor by reflection: it loads MQMonitor through the given class
 * loader, calls its constructor taking MQProxySettings and a boolean, and returns the result as a
 * TransportMonitor. Each caught failure is rethrown by report as a DetailedMessageException
 * carrying the client-files-missing texts and the mq.htm help page, so a caller sees either a
 * monitor or that exception.
 */
package com.ellelia.net.mq;

import com.ellelia.net.NetConstants;
import com.ellelia.net.TransportMonitor;
import com.ellelia.util.DetailedMessageException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class MQMonitorFactory {

	private static final String STR_MQ_CLIENT_FILES_MISSING = NetConstants.get("mq.client.files.missing");
	private static final String STR_MQ_CLIENT_FILES_MISSING_DETAIL = NetConstants.get("mq.client.files.missing.detail");
	private static final String NL_MQ_HTM = "mq.htm";
	private static final String NL_MQ_MESSAGE_HANDLER = "com.ellelia.net.mq.MQMonitor";

	public static TransportMonitor createMQMessageHandler(ClassLoader loader, MQProxySettings proxySettings,
			boolean recording) throws DetailedMessageException {
		Object mqMessageHandler = null;
		try {
			// Loading through the caller's class loader lets MQMonitor and the classes it depends
			// on be found there; true also initialises the class.
			Class<?> c = Class.forName(NL_MQ_MESSAGE_HANDLER, true, loader);

			Constructor<?> constructor = c.getConstructor(new Class[] { MQProxySettings.class, boolean.class });
			mqMessageHandler = constructor.newInstance(new Object[] { proxySettings, Boolean.valueOf(recording) });

		} catch (InstantiationException e) {
			report(e);
		} catch (IllegalAccessException e) {
			report(e);
		} catch (ClassNotFoundException e) {
			report(e);
		} catch (NoSuchMethodException e) {
			report(e);
		} catch (NoClassDefFoundError e) {
			report(e);
		} catch (InvocationTargetException e) {
			// Reports the exception thrown inside the constructor rather than its reflective
			// wrapper.
			Throwable targetException = e.getTargetException();
			if (targetException != null) {
				report(targetException);
			} else {
				report(e);
			}
		}

		// Reached only when construction succeeded, because report always throws.
		return (TransportMonitor) mqMessageHandler;
	}

	private static void report(Throwable e) throws DetailedMessageException {
		// The exception's cause parameter takes an Exception, so an Error such as
		// NoClassDefFoundError is passed as null.
		throw new DetailedMessageException((e instanceof Exception) ? (Exception) e : null,
				STR_MQ_CLIENT_FILES_MISSING, STR_MQ_CLIENT_FILES_MISSING_DETAIL, NL_MQ_HTM);
	}
}
