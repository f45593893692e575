package com.ellelia.api.transport;

import com.ellelia.api.ICustomMessage;
import com.ellelia.api.ScriptingContext;

/**
 * User code that sends a request over some transport and gives back the response.
 */
public interface ICustomTransport
{
  /** Makes a new connection for the configuration (it is opened with connect). */
  ICustomConnection createNewConnection(CustomTransportConfiguration config) throws Exception;

  /**
   * Sends the request over the connection.
   * @return the response, or null when there is none
   */
  ICustomMessage<?> invoke(ICustomConnection connection, CustomTransportConfiguration config,
      ICustomMessage<?> request, ScriptingContext context) throws Exception;
}
