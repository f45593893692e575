/*
 * Callback that NotifyingWriterAppender calls each time it appends an event at ERROR level or
 * above.
 */
package com.ellelia.simulator.logger;

public interface LogListener
{
	public void errorLogged();
}
