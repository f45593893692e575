package com.ellelia.stub;

/**
 * Receives exceptions and messages raised while handling a message.
 */
public interface MessageErrorHandler
{
	/**
	 * Receives failures raised while a message is handled. logMessage takes plain text without an
	 * exception.
	 */
	public void logException(Exception e);
	
	public void logMessage(String message);
}
