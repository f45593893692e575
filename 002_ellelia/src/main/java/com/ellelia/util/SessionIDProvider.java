package com.ellelia.util;

/**
 * Provides the session id an object belongs to.
 */
public interface SessionIDProvider {

  String getSessionID();
}
