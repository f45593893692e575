package com.ellelia.xml.convert;

/**
 * A data model definition that cannot be read, written or applied.
 */
public class DataModelException extends ConversionException {

	public DataModelException(String message) {
		super(message);
	}

	public DataModelException(Throwable cause) {
		super(cause);
	}

	public DataModelException(String message, Throwable cause) {
		super(message, cause);
	}
}
