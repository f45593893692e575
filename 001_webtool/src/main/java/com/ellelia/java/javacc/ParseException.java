package com.ellelia.java.javacc;

/**
 * ParseException
 */
public class ParseException extends Exception {

  private static final long serialVersionUID = 1L;
}
