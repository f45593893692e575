package com.ellelia.util;

/**
 * Message strategy that posts each message to two strategies in turn.
 */
public class TeeStrategy
    implements MessageStrategy
{
	private MessageStrategy one;
	private MessageStrategy two;

	public TeeStrategy(MessageStrategy one, MessageStrategy two) {
		this.one = one;
		this.two = two;
	}

	public void post(Message msg) {
		// Posts to one, then two. If one throws, two does not get the message.
		one.post(msg);
		two.post(msg);
	}

	protected void finalize()
		throws Throwable
	{
		try {
			one = null;
			two = null;
		}
		finally {
			super.finalize();
		}
	}
}
