/*
 * Bridges one custom-transport request into the shared stub message pipeline. It wraps the request
 * in a session that reports errors to the given handler, routes it through the stub deployment
 * manager, reports the session, and returns the response bytes.
 */
package com.ellelia.stub.custom;

import com.ellelia.stub.MessageErrorHandler;
import com.ellelia.stub.MessageHandlerUtil;
import com.ellelia.stub.ParaServlet;
import com.ellelia.stub.StubException;
import com.ellelia.stub.deployment.CustomTransportConfiguration;
import com.ellelia.stub.report.events.ReportingHandler;

/**
 * Handels all message based transports to unify processing of them by the standard message
 * processing framework.
 */
public class CustomMessageHandler
{

    private CustomTransportConfiguration customConfig;
    private MessageErrorHandler handler;
    private boolean isGlobalHandler;

    public CustomMessageHandler( CustomTransportConfiguration customConfig, MessageErrorHandler handler,
            boolean isGlobalHandler )
    {
        this.customConfig = customConfig;
        this.handler = handler;
        this.isGlobalHandler = isGlobalHandler;
    }

    public byte[] handleMessage( ICustomTransportMessage request ) throws StubException
    {
        CustomTransportMessageSession messageSession = new CustomTransportMessageSession( request, handler );
        // Only a non-global handler ties the session to its configuration's router key; a global
        // handler leaves the key unset.
        if( !isGlobalHandler )
        {
            messageSession.setRouterKey( customConfig.getRouterKey() );
        }
        MessageHandlerUtil.handle( messageSession, ParaServlet.getStubDeploymentManager() );
        ReportingHandler.report( messageSession );
        // Stays null when the pipeline produced no response, so listeners must accept a null
        // array.
        byte[] ret = null;
        if( messageSession.getResponse() != null )
        {
            ret = messageSession.getResponse().getBytes();
        }
        return ret;
    }
}
