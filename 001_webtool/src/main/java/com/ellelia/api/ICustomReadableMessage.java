package com.ellelia.api;

import com.ellelia.net.traffic.ITracedMessage;

/**
 * A traced message that user code reads (for example an HTTP request seen in traffic), with the
 * version of its transport protocol.
 */
public interface ICustomReadableMessage extends ITracedMessage
{
  /** The version of the transport protocol, for example 1.1 for HTTP/1.1. */
  float getTransportVersion();
}
