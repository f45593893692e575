package com.ellelia.util;

/**
 * Helpers for reading objects back.
 */
public class DeserializationUtil {

  private DeserializationUtil() {}

  /**
   * Tells the listener of the stream, if the stream has one (see
   * {@link DeserializationListenerProvider}), that <code>o</code> was created while reading.
   */
  public static void createdObject(SerializationInput in, Object o) {
    if (in instanceof DeserializationListenerProvider) {
      DeserializationListener listener = ((DeserializationListenerProvider) in).getDeserializationListener();
      if (listener != null) {
        listener.createdObject(o);
      }
    }
  }
}
