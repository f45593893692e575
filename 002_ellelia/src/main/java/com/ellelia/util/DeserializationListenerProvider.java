package com.ellelia.util;

/**
 * Provides the listener told about objects created while reading (see {@link DeserializationUtil}).
 */
public interface DeserializationListenerProvider {

  DeserializationListener getDeserializationListener();
}
