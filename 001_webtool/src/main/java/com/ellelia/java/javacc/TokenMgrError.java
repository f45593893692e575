package com.ellelia.java.javacc;

/**
 * TokenMgrError
 */
public class TokenMgrError extends Error {

  private static final long serialVersionUID = 1L;
}
