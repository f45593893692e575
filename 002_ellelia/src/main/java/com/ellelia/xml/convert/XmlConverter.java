/*
 * Turns one message into another, using the options in the conversion context.
 */
package com.ellelia.xml.convert;

public interface XmlConverter {
    ConversionMessage convert( ConversionMessage source, ConversionContext context ) throws ConversionException;
}
