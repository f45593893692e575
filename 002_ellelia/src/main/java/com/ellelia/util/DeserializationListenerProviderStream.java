/*
 * Adds a DeserializationListener to ObjectSerializationInputStream; the listener is fixed at
 * construction and exposed through a final getter, and the optional ClassLoader goes to the
 * superclass.
 */
package com.ellelia.util;

import java.io.IOException;
import java.io.InputStream;

public class DeserializationListenerProviderStream extends ObjectSerializationInputStream implements DeserializationListenerProvider {

	private DeserializationListener listener;
	
	public DeserializationListenerProviderStream(InputStream in, DeserializationListener deserializationListener) throws IOException {
		super(in);
		this.listener = deserializationListener;
	}

	public DeserializationListenerProviderStream(InputStream in, ClassLoader loader, DeserializationListener deserializationListener) throws IOException {
		super(in, loader);
		this.listener = deserializationListener;
	}

	public final DeserializationListener getDeserializationListener() {
		return listener;
	}
}
