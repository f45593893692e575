package com.ellelia.gui;

/**
 * Provides the ID of the ResultWindow of an object.
 */
public interface ResultIDProvider {
  Object getResultWindowID();
}
