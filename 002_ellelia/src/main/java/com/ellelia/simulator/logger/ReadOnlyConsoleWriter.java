package com.ellelia.simulator.logger;

import java.io.Writer;

/**
 * Passes Writer output to a ReadOnlyConsole; each write call becomes one console message.
 */
public class ReadOnlyConsoleWriter extends Writer
{
	protected ReadOnlyConsole console;

	public ReadOnlyConsoleWriter(ReadOnlyConsole console)
	{
		this.console = console;
	}

	public void close()
	{
		//do nothing
	}

	public void flush()
	{
		//do nothing
	}

	public void write(char[] cbuf)
	{
		console.addMessage(new String(cbuf));
	}

	public void write(char[] cbuf,
					  int off,
					  int len)
	{
		console.addMessage(new String(cbuf, off, len));
	}

	/**
	 * Single characters are dropped.
	 */
	public void write(int c)
	{
		//do nothing since a char does not make a complete line
	}

	public void write(String str)
	{
		console.addMessage(str);
	}

	public void write(String str,
					  int off,
					  int len)
	{
		// off and len follow the Writer contract; out-of-range values make substring throw.
		console.addMessage(str.substring(off, off + len));
	}
}
