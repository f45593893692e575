package com.ellelia.textparser;

/**
 * TextParserException
 */
public class TextParserException extends Exception {

  private static final long serialVersionUID = 1L;
}
