/*
 * Runs one custom transport listener inside the worker life cycle. On run it hands the listener
 * the selected configuration and a CustomMessageHandler that uses this worker as error handler. On
 * shutdown it tells the same listener to stop with that configuration.
 */
package com.ellelia.stub.custom;

import com.ellelia.stub.AbstractMessageHandlerWorker;
import com.ellelia.stub.deployment.CustomTransportConfiguration;

public class CustomTransportMessageHandlerWorker extends AbstractMessageHandlerWorker
{

    private CustomTransportConfiguration config;
    private boolean isGlobalHandler;
    private ICustomTransportMessageListener messageListener;

    public CustomTransportMessageHandlerWorker( CustomTransportConfiguration config, boolean isGlobalHandler )
            throws Exception
    {
        this.config = config;
        this.isGlobalHandler = isGlobalHandler;
        // The listener is fetched once here, so doRun and doShutdown act on the same instance.
        this.messageListener = config.getMessageListener();
    }

    @Override
    protected void doRun()
    {
        CustomMessageHandler mh = new CustomMessageHandler( config, this, isGlobalHandler );
        messageListener.startup( config.getSelectedConfig(), mh );
    }

    @Override
    protected void doShutdown()
    {
        // Shutdown is skipped when the configuration supplied no listener.
        if( messageListener != null )
        {
            messageListener.shutdown( config.getSelectedConfig() );
        }
    }

    @Override
    protected String getShutdownInfo()
    {
        // No shutdown or startup text is given for this transport; both methods return null.
        return null;
    }

    @Override
    protected String getStartupInfo()
    {
        return null;
    }
}
