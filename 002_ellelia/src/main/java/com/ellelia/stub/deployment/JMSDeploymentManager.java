/*
 * Builds JMS transport handlers for the deployment manager and turns lookup and selector failures
 * into StubException messages meant for a user. createTransportHandler is the entry point. It
 * hands construction to the overridable createJMSMessageHandler, then picks one of three private
 * formatters by exception type before rethrowing. The worker count comes from the JMS
 * configuration, and its property name is a fixed key.
 */
package com.ellelia.stub.deployment;

import com.ellelia.stub.StubConstants;
import com.ellelia.stub.StubException;
import com.ellelia.stub.TransportConfiguration;
import com.ellelia.stub.TransportHandler;
import com.ellelia.stub.jms.JMSMessageHandler;
import com.ellelia.util.DetailedMessageException;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;

/**
 * The JMSDeploymentManager is used to manage JMS deployments running in the stub server environment.
 */
public class JMSDeploymentManager extends DeploymentManager {
    /**
     * Resolved once at class load from StubConstants; this text is appended on its own line after
     * a missing-initial-context error.
     */
    private final static String CLASS_NOT_FOUND_MESSAGE = StubConstants.get("class.not.found");
    /**
     * Heading for invalid selector messages; the JMS error text follows on an indented line.
     */
    private final static String BAD_MESSAGE_SELECTOR_MESSAGE = StubConstants.get("bad.message.selector");

    private final static String ERROR_PREFIX = "ERROR: "; //$NON-NLS-1$
    /**
     * Key handed back to the base class by getWorkerCountPropertyName.
     */
    private final static String WORKER_COUNT_PROPERTY = "jms.connection.size";

    /**
     * Returns null without throwing when config is not a JMSConfiguration, so callers must cope
     * with a null handler.
     */
    @Override
    protected final TransportHandler createTransportHandler(final TransportConfiguration config, final boolean quiet) throws StubException {
        TransportHandler handler = null;
        if (config instanceof JMSConfiguration) {
            try {
                Logger.getLogger().debug("Creating JMS message handler"); //$NON-NLS-1$
                handler = createJMSMessageHandler((JMSConfiguration)config, quiet);
            } catch (final NamingException e) {
                // Chooses the message by NamingException subtype. A missing initial context gets
                // the class-not-found hint, and a missing name gets the compound could-not-find
                // text. Any other NamingException keeps its own message.
                String message = null;
                if (e instanceof NoInitialContextException) {
                    message = getNoInitialContextMessage(e);
                } else if (e instanceof NameNotFoundException) {
                    message = getNameNotFoundMessage((NameNotFoundException)e);
                } else {
                    message = e.getMessage();
                }
                // The full exception and stack trace go to the log, but the StubException carries
                // only the formatted text, not the cause.
                Logger.getLogger().error("NamingException was thrown when initializing the JMS connection: " + e.getMessage(), e); //$NON-NLS-1$
                throw new StubException(message);
            } catch (final InvalidSelectorException e) {
                Logger.getLogger().error("InvalidSelectorException was thrown when initializing the JMS connection: " + e.getMessage(), e); //$NON-NLS-1$
                final String message = getInvalidSelectorExceptionMessage(e);
                throw new StubException(message);
            } catch (final Throwable e) {
                Logger.getLogger().error(e.getClass().getName() + " was thrown when initializing the JMS connection: " + e.getMessage(), e); //$NON-NLS-1$
                throw new StubException(e);
            }
        }
        return handler;
    }

    /**
     * Example: a selector error text X yields the selector heading, a newline and tab, then
     * "ERROR: X".
     */
    private String getInvalidSelectorExceptionMessage(final InvalidSelectorException e) {
        final StringBuilder sb = new StringBuilder();
        sb.append(BAD_MESSAGE_SELECTOR_MESSAGE);
        sb.append("\n\t"); //$NON-NLS-1$
        sb.append(ERROR_PREFIX);
        sb.append(e.getMessage());
        return sb.toString();
    }

    /**
     * Produces "ERROR: " followed by the compound text filled with the missing name's message.
     */
    private String getNameNotFoundMessage(final NameNotFoundException e) {
        final StringBuilder sb = new StringBuilder();
        sb.append(ERROR_PREFIX);
        sb.append(StubConstants.get("could.not.find.compound", e.getMessage())); //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * Produces "ERROR: " plus the exception message and a period, then a newline, a tab and the
     * class-not-found text.
     */
    private String getNoInitialContextMessage(final NamingException e) {
        final StringBuilder sb = new StringBuilder();
        sb.append(ERROR_PREFIX);
        sb.append(e.getMessage());
        sb.append("."); //$NON-NLS-1$
        sb.append("\n\t" + CLASS_NOT_FOUND_MESSAGE); //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * Creates a JMSMessageHandler from the given configuration.
     *
     * @param config The configuration used to create the message handler.
     * @param quiet Passed on to the message handler.
     * @return A JMSMessage handler.
     * @throws NamingException Thrown when JMS lookup fails.
     * @throws JMSException Thrown when a JMS exception occurs.
     * @throws DetailedMessageException Thrown when the message handler cannot be created.
     */
    protected JMSMessageHandler createJMSMessageHandler(final JMSConfiguration config, final boolean quiet) throws NamingException, JMSException, DetailedMessageException {
        // Protected so a subclass can supply a different handler; createTransportHandler maps
        // whatever this throws.
        return new JMSMessageHandler(config, quiet);
    }

    @Override
    protected int getConfiguredWorkerCount(final TransportConfiguration config) {
        // Defaults to one worker for any non-JMS configuration.
        int workerCount = 1;
        if (config instanceof JMSConfiguration) {
            final JMSConfiguration jmsConfig = (JMSConfiguration) config;
            workerCount = jmsConfig.getWorkerCount();
        }
        return workerCount;
    }

    @Override
    protected String getWorkerCountPropertyName() {
        return WORKER_COUNT_PROPERTY;
    }
}
