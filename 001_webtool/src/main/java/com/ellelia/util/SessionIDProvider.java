package com.ellelia.util;

/**
 * SessionIDProvider
 */
public interface SessionIDProvider {
}
