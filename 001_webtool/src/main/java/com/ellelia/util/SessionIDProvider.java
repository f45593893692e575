package com.ellelia.util;

/**
 * Provides the id of the session an object belongs to.
 */
public interface SessionIDProvider {

  int getSessionID();
}
