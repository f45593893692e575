package com.ellelia.api;

import com.ellelia.net.traffic.ITracedMessage;

/**
 * A traced message whose body was transformed from the form it had on the wire (for example an
 * MQ message with its headers), with the transformed text.
 */
public interface ITransformedMessage extends ITracedMessage
{
  /** The message after the transformation, as text. */
  String getTransformedMessage();
}
