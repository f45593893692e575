/*
 * A Writer that keeps the text written to it in a bounded in-memory list instead of sending it to
 * a stream. Every write overload except write(int) feeds addMessage. That method skips a bare
 * "\r\n" and duplicates, and once the list is full it adds one overflow warning. flushMessages
 * returns a copy of the list, empties it and resets the overflow flag.
 */
package com.ellelia.simulator.logger;

import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

public class MemoryLogEventWriter extends Writer
{
	protected int maxMessages;
	protected Vector messages;
	/**
	 * Set once the overflow warning has been stored, so the warning is added at most once until
	 * flushMessages clears it.
	 */
	protected boolean overflow = false;

	/**
	 * Creates an instance with max 30 recorded messages.
	 */
	public MemoryLogEventWriter()
	{
		this(30);
	}

	public MemoryLogEventWriter(int maxMessages)
	{
		this.maxMessages = maxMessages;
		messages = new Vector(maxMessages);
	}

	public void close()
	{
	}

	public void flush()
	{
	}

	public void write(char[] cbuf)
	{
		addMessage(new String(cbuf));
	}

	public void write(char[] cbuf, int off, int len)
	{
		addMessage(new String(cbuf, off, len));
	}

	public void write(int c)
	{
	}

	public void write(String str)
	{
		addMessage(str);
	}

	public void write(String str, int off, int len)
	{
		addMessage(str.substring(off, off + len));
	}

	protected synchronized void addMessage(String message)
	{
		if (!message.equals("\r\n") && !isDuplicate(message))
		{
			// The warning is added past the limit, so the list can hold maxMessages + 1 entries,
			// for example 31 with the default of 30.
			if (messages.size() < maxMessages)
			{
				messages.add(message);
			}
			else if (!overflow)
			{
				final String NL_OVERFLOW
						= "LOG WARNING: LOG BUFFER OVERFLOW, SOME MESSAGES COULD HAVE BEEN LOST!";
				messages.add(NL_OVERFLOW);
				overflow = true;
			}
		}
	}

	/**
	 * Takes the text from the first ERROR, WARN, INFO or DEBUG found, tried in that order, and
	 * reports a duplicate when any stored message contains that text. A message with none of these
	 * words is never a duplicate. For example, "12:00 ERROR disk full" gives "ERROR disk full",
	 * which matches a stored "11:59 ERROR disk full".
	 */
	protected boolean isDuplicate(String message)
	{
		String messageTrunk = null;

		messageTrunk = getTrunk(message, "ERROR");
		if (messageTrunk == null)
		{
			messageTrunk = getTrunk(message, "WARN");
		}
		if (messageTrunk == null)
		{
			messageTrunk = getTrunk(message, "INFO");
		}
		if (messageTrunk == null)
		{
			messageTrunk = getTrunk(message, "DEBUG");
		}

		if (messageTrunk != null)
		{
			for (Iterator i = messages.iterator(); i.hasNext();)
			{
				String curMessage = i.next().toString();
				if (curMessage.indexOf(messageTrunk) >= 0)
				{
					return true;
				}
			}
		}

		return false;
	}

	protected String getTrunk(String message, String prefix)
	{
		int trunkPos;
		trunkPos = message.indexOf(prefix);
		if (trunkPos >= 0)
		{
			return message.substring(trunkPos);
		}
		return null;
	}

	public synchronized Vector flushMessages()
	{
		// The copy is taken before the list is cleared, so the caller keeps the messages while
		// writers go on adding new ones.
		Vector clone = (Vector) messages.clone();
		messages.removeAllElements();
		overflow = false;
		return clone;
	}
}
