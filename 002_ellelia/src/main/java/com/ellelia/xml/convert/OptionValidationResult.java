package com.ellelia.xml.convert;

import java.util.Arrays;
import java.util.List;

/**
 * A status and message in a validation result. Indicates the
 * suitability of a given set of options, in addition to messages
 * that describe warnings or suggestions in using or setting the
 * options.
 */
public final class OptionValidationResult {
  /**
   * Severity of an option.
   * There are three severity levels.
   */
  public enum Status {
    /** No major issue, OK. */
    OK,
    /** Warning level severity. */
    WARNING,
    /** Error level severity. */
    ERROR
  }

  /** Option with acceptable value. */
  public static final OptionValidationResult OK_RESULT = new OptionValidationResult(Status.OK, "");

  /**
   * Create new validation result.
   *
   * @param status validation status
   * @param message validation result message
   */
  public OptionValidationResult(final Status status, final String message) {
    // No null checks. A null status or message is stored and printed as "null".
    _status = status;
    _message = message;
  }

  /**
   * Get validation result status.
   *
   * @return validation result status
   */
  public Status getStatus() {
    return _status;
  }

  /**
   * Get validation result message.
   *
   * @return validation result message
   */
  public String getMessage() {
    return _message;
  }

  /**
   * Returns a string description of the validation result.
   * @return string description of the validation result
   */
  public String toString() {
    // For example "WARNING: value too long". OK_RESULT prints as "OK: ".
    return String.format("%s: %s", _status, _message);
  }

  /**
   * Compares this object with the specified object for equality.
   * Two {@code OptionValidationResult} objects will be equal if they have the same status and message.
   *
   * @return {@code true} if this object is equal to obj, or false if it is not
   */
  public boolean equals(final Object obj) {
    // Results are equal by status and message, so a new (OK, "") result equals OK_RESULT. Compare
    // with equals, not ==.
    boolean result = (this == obj);
    if (!result && obj instanceof OptionValidationResult) {
      final OptionValidationResult other = (OptionValidationResult) obj;
      result = getObjectsForEquals().equals(other.getObjectsForEquals());
    }
    return result;
  }

  /**
   * Returns a hash code value for the object.
   * @return hash code value of this object
   */
  public int hashCode() {
    return getObjectsForEquals().hashCode();
  }

  private List<?> getObjectsForEquals() {
    return Arrays.asList(_status, _message);
  }

  private final Status _status;
  private final String _message;
}
