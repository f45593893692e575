package com.ellelia.util;

/**
 * Thrown when a namespace prefix is used that no declaration in scope defines.
 */
public class UndeclaredPrefixException extends Exception {

  private static final long serialVersionUID = 1L;

  public UndeclaredPrefixException(String message) {
    super(message);
  }
}
