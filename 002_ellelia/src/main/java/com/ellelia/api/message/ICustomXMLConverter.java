package com.ellelia.api.message;

/**
 * User code that converts the messages of a custom format to XML and back.
 */
public interface ICustomXMLConverter
{
  /**
   * Converts the native message to XML.
   */
  IXMLMessage toXML(INativeMessage nativeMessage, IConversionContext context) throws CustomConversionException;

  /**
   * Converts the XML message to its native form.
   */
  INativeMessage toNative(IXMLMessage xmlMessage, IConversionContext context) throws CustomConversionException;
}
