package com.ellelia.api.message;

/**
 * A message type of a custom message format.
 */
public interface IMessageType
{
  /** The ID of the type. */
  String getId();

  /** The name of the type shown to the user. */
  String getName();
}
