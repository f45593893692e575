/*
 * Manages one process-wide JDBC proxy handler, held in static fields, that pairs a publisher with
 * a message receiver. init optionally starts the built-in broker, builds a fresh handler, and
 * initializes the publisher and then the receiver. shutdown closes both, clears the handler and
 * stops the broker whether or not a handler existed. setJdbcProxyType forwards proxy settings to
 * the publisher when a handler exists, and then notifies the observer registered through
 * setObserver.
 */
package com.ellelia.stub.report.jdbc;

import com.ellelia.stub.StubConstants;
import com.ellelia.stub.StubException;
import com.ellelia.stub.deployment.IStubDeploymentObserver;
import com.ellelia.stub.jdbc.JdbcProxyConfiguration;
import com.ellelia.stub.report.ReportingConfiguration;
import com.ellelia.util.DetailedMessageException;

public class JdbcProxyHandler {

    /**
     * Kept apart from the handler, so setJdbcProxyType notifies the observer even when init has
     * never run.
     */
    private static IStubDeploymentObserver observer;
    private static JdbcProxyHandler handler;
    
    private JdbcProxyPublisher publisher;
    private JdbcProxyMessageReceiver receiver;

    public static void setObserver(IStubDeploymentObserver observer) {
    	JdbcProxyHandler.observer = observer;
    }

    private JdbcProxyHandler(ReportingConfiguration config, JdbcProxyRegistrationListener registrationListener) {
    	publisher = new JdbcProxyPublisher(config);
    	receiver = new JdbcProxyMessageReceiver(config, registrationListener);
    }
    
	public static void init(ReportingConfiguration config, JdbcProxyRegistrationListener registrationListener) throws DetailedMessageException {
		// The broker is started before the handler is built, so it is already running when the
		// publisher and receiver initialize.
		if(config.isStatisticsUsingBuiltin()) {
			JdbcBroker.getInstance().start();
		}

		// The static handler is replaced before its parts are initialized, so if either init
		// throws, the exception reaches the caller with the handler already assigned.
		handler = new JdbcProxyHandler(config, registrationListener);
		handler.publisher.init();
		handler.receiver.init();
	}

	/**
	 * Can be called when nothing was started; the JDBC broker is stopped either way and its
	 * failure is only logged.
	 */
	public synchronized static void shutdown() {
		if (handler != null) {
			handler.publisher.close();
			handler.receiver.close();
			handler = null;
			Logger.getLogger().info(StubConstants.get("jdbc.service.stopped"));
		}
		
		try {
			JdbcBroker.getInstance().stop();
		} catch(DetailedMessageException e) {
			Logger.getLogger().debug(e);
		}
	}

	public static boolean isStarted() {
    	// Only the publisher's state counts here; the receiver is not consulted.
    	if (handler != null && handler.publisher.isStarted()) {
    		return true;
    	} else {
    		return false;
    	}
	}

	public static void setJdbcProxyType(JdbcProxyConfiguration jdbcProxy) {
		if(handler != null) {
			handler.publisher.setJdbcProxyType(jdbcProxy.getGroupId(), jdbcProxy.getMode(), jdbcProxy.getLogLevel(), jdbcProxy.getLogType(), jdbcProxy.getLogFilePath());
		}
		if(observer != null) {
			// An observer failure is logged at debug level only and never reaches the caller.
			try {
				observer.onJdbcProxyChanged(jdbcProxy);
			} catch (StubException e) {
				Logger.getLogger().debug(e);
			}
		}
	}
}
