package com.ellelia.regex;

/**
 * BadRegExException
 */
public class BadRegExException extends Exception {

  private static final long serialVersionUID = 1L;
}
