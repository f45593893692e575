package com.ellelia.util;

import java.io.PrintStream;
import java.util.Vector;

/**
* Provides strategy for recipient of the message to print the messages to the system
* out or other associated PrintStream
*/

public class DebugStrategy implements MessageStrategy {
	private PrintStream out;

	public DebugStrategy(PrintStream out) {
		this.out = out;
	}
	
	/**
	* Post the specified message 
	* @param msg Message to post
	*/	
	public void post(Message msg) {
		// One line per key, in the order enumerate returns them. Null values print as [null], and
		// values that are not Strings also show their runtime class.
		Vector v = msg.enumerate();
		for (int i = 0; i < v.size(); i++) {
			String key = (String)v.elementAt(i);
			Object obj = msg.lookup(key);
			if (obj == null)
				out.println(key + "=[null]");
			else if (obj instanceof String) 
				out.println(key + "=" + obj);
			else 
				out.println(key + "=" + obj + " (" + obj.getClass() + ")");
			}
		}

	protected void finalize() throws Throwable{
		try {
			out = null;
		} finally {
			super.finalize();
		}
	}
}
