/*
 * Declares writing a message collection to a named file in one call.
 */
package com.ellelia.net;

import java.util.Collection;

/**
 * Writes traffic messages.
 */
public interface ITrafficSerializer {
	void writeWithSetup(String fname, boolean extractBody, Collection<TransportMessage> messages);
}
