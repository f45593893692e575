/*
 * Message handler for custom transports whose workers are built from the same configuration it was
 * constructed with.
 */
package com.ellelia.stub.custom;

import com.ellelia.stub.AbstractMessageHandler;
import com.ellelia.stub.AbstractMessageHandlerWorker;
import com.ellelia.stub.deployment.CustomTransportConfiguration;

public class CustomTransportMessageHandler extends AbstractMessageHandler
{

    public CustomTransportMessageHandler( CustomTransportConfiguration config, boolean quiet ) throws Exception
    {
        super( config, quiet );
    }

    @Override
    protected AbstractMessageHandlerWorker createWorker( boolean isGlobal ) throws Exception
    {
        // The cast relies on config having been passed in as a CustomTransportConfiguration by the
        // constructor.
        return new CustomTransportMessageHandlerWorker( (CustomTransportConfiguration)config, isGlobal );
    }
}
