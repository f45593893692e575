package com.ellelia.stub.deployment;

import com.ellelia.stub.jms.JMSMessageHandler;
import com.ellelia.util.DetailedMessageException;

import javax.jms.JMSException;
import javax.naming.NamingException;

/**
 * JMS deployment manager for testing: the message handlers it creates skip their JMS initialization.
 */
public class TestableJMSDeploymentManager extends JMSDeploymentManager
{
    /**
     * Creates a message handler whose initialization does nothing.
     * 
     * {@inheritDoc}
     */
    @Override
    protected JMSMessageHandler createJMSMessageHandler(JMSConfiguration config, boolean quiet) throws NamingException,
            JMSException, DetailedMessageException
    {
        // The quiet flag is not passed on; the handler is always built with false. init is
        // overridden to do nothing, so the handler skips the JMS setup done there.
        return new JMSMessageHandler(config, false)
        {
            @Override
            protected void init(JMSConfiguration config, boolean quiet) throws NamingException, JMSException
            {
                // no-op
            }
        };
    }
}
