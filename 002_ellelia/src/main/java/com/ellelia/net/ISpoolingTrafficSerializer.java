/*
 * Declares a spooling writer of TransportMessage traffic: begin on a file name, write one message
 * or a collection, then stop.
 */
package com.ellelia.net;

import java.io.IOException;
import java.util.Collection;

public interface ISpoolingTrafficSerializer {

	void beginWriting(String fname, boolean extractBody) throws IOException;

	void write(TransportMessage msg) throws IOException;

	void write(Collection<TransportMessage> msg) throws IOException;

	void stopWriting() throws IOException;
}
