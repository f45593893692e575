package com.ellelia.ws.wadl;

/**
 * Interface for classes which utilize WADL errors.
 */
public interface WADLErrorHandler {

  /** Tag identifying the warning strings, with trailing space */
  final static String NL_WARNING = "Warning: ";
  /** Tag identifying the fatal error strings, with trailing space */
  final static String NL_FATAL_ERROR = "FatalError: ";

  /**
   * Signal a fatal error during WADL parsing.
   *
   * @param error The fatal error.
   */
  void fatalError(WADLError error);

  /**
   * Signal an error during WADL parsing.
   *
   * @param error The <code>WADLError</code> object describing the error.
   */
  void error(WADLError error);

  /**
   * Signal a non-fatal WADL parsing error that should probably be corrected.
   *
   * @param error The <code>WADLError</code> object describing the warning.
   */
  void warning(WADLError error);

}
