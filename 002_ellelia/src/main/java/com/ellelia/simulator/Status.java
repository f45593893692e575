package com.ellelia.simulator;

/**
 * The outcome of a check on the simulator configuration: success, or a
 * failure with a short summary and (optionally) details.
 */
public class Status {

  private final boolean success;
  private final String summary;
  private final String details;

  public Status(boolean success) {
    this(success, null, null);
  }

  public Status(boolean success, String summary) {
    this(success, summary, summary);
  }

  public Status(boolean success, String summary, String details) {
    this.success = success;
    this.summary = summary;
    this.details = details;
  }

  public boolean isSuccess() {
    return success;
  }

  /**
   * Returns the short summary, or null.
   */
  public String getSummary() {
    return summary;
  }

  /**
   * Returns the summary of a failure; null for a success.
   */
  public String getErrSummary() {
    return success ? null : summary;
  }

  /**
   * Returns the details, or the summary if there are none.
   */
  public String getDetails() {
    return details != null ? details : summary;
  }

  public String toString() {
    if (success) {
      return String.valueOf(true);
    }
    if (details != null && !details.equals(summary)) {
      return summary + ": " + details;
    }
    return String.valueOf(summary);
  }
}
