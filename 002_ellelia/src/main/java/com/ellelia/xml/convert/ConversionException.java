/*
 * A checked conversion failure that can also carry a short summary and longer detail text through
 * ErrorDetailsProvider.
 */
package com.ellelia.xml.convert;

import com.ellelia.util.ErrorDetailsProvider;
import com.ellelia.util.ExceptionUtil;

public class ConversionException extends Exception implements ErrorDetailsProvider {
	private final String _shortMessage;
	private final String _details;

	public ConversionException(String message) {
		this(message, null);
	}

	public ConversionException(String message, Throwable cause) {
		this(message, cause, null, null);
	}

	/**
	 * When wrapping a cause, the message is the first localized message found along the cause
	 * chain. The details are the cause's stack trace text, and the summary stays null.
	 */
	public ConversionException(Throwable cause) {
		this(getMessageFromThrowable(cause), cause, null, ExceptionUtil.getExceptionStackTrace(cause));
	}

	public ConversionException(String message, Throwable cause, String shortMessage,
			String details) {
		super(message, cause);
		_shortMessage = shortMessage;
		_details = details;
	}

	public String getSummary() {
		return _shortMessage;
	}

	public String getDetails() {
		return _details;
	}

	private static String getMessageFromThrowable(Throwable cause) {
		String message = cause != null ? cause.getLocalizedMessage() : null;
		Throwable t = cause;
		// Walks down the cause chain until a non-null message is found or the chain ends; for
		// example, a cause with no message whose own cause says "x" yields "x".
		for (; message == null & t != null; t = t.getCause()) {
			message = t.getLocalizedMessage();
		}
		return message;
	}
}
