/*
 * Receives conversion problems by severity; either method may throw to abort.
 */
package com.ellelia.xml.convert;

public interface ConversionErrorHandler {
	public void fatalError(ConversionException exception) throws ConversionException;
	public void error(ConversionException exception) throws ConversionException;
}
