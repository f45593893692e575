/*
 * Checked exception for fixed-length parse and build failures, holding a message or cause.
 */
package com.ellelia.xml.convert.fixedlen;

final class FixedLengthException extends Exception
{
  FixedLengthException(final String message)
  {
    super(message);
  }

  FixedLengthException(final Throwable cause)
  {
    super(cause);
  }
}
