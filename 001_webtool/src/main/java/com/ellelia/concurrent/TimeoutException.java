package com.ellelia.concurrent;

/**
 * TimeoutException
 */
public class TimeoutException extends Exception {

  private static final long serialVersionUID = 1L;
}
