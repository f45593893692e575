package com.ellelia.api.message;

import java.net.URI;

/**
 * User code that gives the XML schema for a message type of a custom format.
 */
public interface ISchemaGenerator
{
  /**
   * Returns the location of the schema for the message type, or null.
   */
  URI generateSchema(IMessageType type, ICustomXMLConverterConfiguration config);
}
