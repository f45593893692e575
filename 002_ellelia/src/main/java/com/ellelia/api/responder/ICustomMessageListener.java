package com.ellelia.api.responder;

/**
 * User code that listens on some transport for the requests a stub answers. The application
 * only finds and creates the listener by its class name, named in the listener's configuration.
 */
public interface ICustomMessageListener
{
}
