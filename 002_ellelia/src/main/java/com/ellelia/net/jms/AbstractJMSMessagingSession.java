package com.ellelia.net.jms;

import com.ellelia.net.NetConstants;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.StringUtil;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Base functionality for a JMS Message Session wrapper class.
 */
public abstract class AbstractJMSMessagingSession implements IJMSMessagingSession {

    protected JMSConnectionSettings _settings;
    protected InitialContext _ictx;

    /** Cannot be null when in use */
    protected Connection _conn;

    /**
     * Initialize a new AbstractJMSMessagingSession.
     * 
     * <p>
     * <b>Contract:</b> You must call the {@link #init()} method before attempting to use this connection. Operations which need
     * the internal {@link Connection} will fail while this connection has not been initialized.
     * 
     * @param settings
     *            The {@link JMSConnectionSettings connection settings}.
     */
    public AbstractJMSMessagingSession(JMSConnectionSettings settings) {
        _settings = settings;
    }

    /* (non-Javadoc)
     * @see com.ellelia.net.jms.IJMSMessagingSession#init() */
    @Override
    public void init() throws DetailedMessageException {
        // Closing first lets init() be called again: any earlier connection and naming context are
        // released instead of leaked. When nothing is open this does nothing.
        close(); // make sure it is not already being used
        final ConnectionFactory cf = getConnectionFactory();
        if (cf == null) {
            throw new DetailedMessageException(null, NetConstants.get("could.not.create.initial.context.compound", new Object[] { getConnectionFactoryName() }),
                    null);
        }
        try {
            // Credentials are passed if either the username or the password has content. The
            // factory's no-argument form is used only when both are empty.
            if (StringUtil.hasContent(_settings.getUsername()) || StringUtil.hasContent(_settings.getPassword())) {
                _conn = cf.createConnection(_settings.getUsername(), _settings.getPassword());
            } else {
                _conn = cf.createConnection();
            }
        } catch (Throwable t) {
            // Any Throwable from the provider, including runtime errors, is wrapped so callers see
            // only DetailedMessageException. _conn stays null, since close() cleared it above.
            throw new DetailedMessageException(t, NetConstants.get("failed.to.create.connection.compound", new Object[] { getConnectionFactoryName() }),
                    t.getMessage());
        }
    }

    protected abstract String getConnectionFactoryName();

    protected abstract ConnectionFactory getConnectionFactory() throws DetailedMessageException;

    /* (non-Javadoc)
     * @see com.ellelia.net.jms.IJMSMessagingSession#start() */
    @Override
    public void start() throws JMSException {
        if (_conn != null) {
            _conn.start();
        } else {
            Logger.getLogger().warn("null Connection");
        }
    }

    /* (non-Javadoc)
     * @see com.ellelia.net.jms.IJMSMessagingSession#createSession(boolean, int) */
    @Override
    public Session createSession(final boolean transacted, final int acknowledgeMode) throws JMSException {
        // Returns null instead of throwing when init() has not run or has failed, so callers must
        // check the result.
        Session ret = null;
        if (_conn != null) {
            ret = _conn.createSession(transacted, acknowledgeMode);
        } else {
            Logger.getLogger().warn("null Connection");
        }

        return ret;
    }

    /* (non-Javadoc)
     * @see com.ellelia.net.jms.IJMSMessagingSession#close() */
    @Override
    public void close() {
        if (_conn != null) {
            try {
                _conn.close();
            } catch (JMSException e) {
                Logger.getLogger().warn(e);
            } finally {
                // The field is cleared in finally, so even a failed close leaves this object
                // closed, and a second close() is a no-op.
                _conn = null;
            }
        }
        if (_ictx != null) {
            try {
                _ictx.close();
            } catch (NamingException e) {
                Logger.getLogger().warn(e);
            } finally {
                _ictx = null;
            }
        }
    }

    /**
     * Ensure that the connection is closed.
     * 
     * @throws Throwable
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            // This is a last-resort release for sessions that were never closed explicitly.
            close();
        } finally {
            super.finalize();
        }
    }
}
