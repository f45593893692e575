package com.ellelia.util;

/**
 * CancelException
 */
public class CancelException extends Exception {

  private static final long serialVersionUID = 1L;
}
