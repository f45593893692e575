package com.ellelia.api.transport;

import com.ellelia.api.ScriptingContext;

/**
 * A connection of a custom transport, made by {@link ICustomTransport#createNewConnection}. It
 * may be kept open between calls.
 */
public interface ICustomConnection
{
  /** Opens the connection, or checks that it is still open. */
  void connect(CustomTransportConfiguration config, ScriptingContext context) throws Exception;

  /** Closes the connection. */
  void close(ScriptingContext context) throws Exception;
}
