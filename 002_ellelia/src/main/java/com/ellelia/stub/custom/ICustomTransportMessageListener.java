package com.ellelia.stub.custom;

/**
 * Pluggable listener. The worker calls startup when it runs and shutdown with the same selected
 * configuration when it stops.
 */
public interface ICustomTransportMessageListener
{

    /**
     * Checks whether listener is ready to perform its purpose
     * 
     * @return True, if Listener is ready
     */
    boolean isReady( ICustomTransportMessageListenerConfiguration config );

    /**
     * Startup message listener handler
     * 
     * @param config Message Listener configuration
     * @param messager Message handler element
     */
    void startup( ICustomTransportMessageListenerConfiguration config, CustomMessageHandler messager );

    /**
     * Shutdown message listener handler
     * 
     * @param config Message Listener Configuration
     */
    void shutdown( ICustomTransportMessageListenerConfiguration config );
}
