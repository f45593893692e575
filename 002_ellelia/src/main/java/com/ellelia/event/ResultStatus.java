/*
 * Defines three result outcomes. Each one carries a display name and a past-tense verb, both
 * looked up through EventConstants when the enum class is first initialised. The text is therefore
 * fixed for as long as the class stays loaded.
 */
package com.ellelia.event;

/**
 * Represents the status of a test result
 */
public enum ResultStatus {
  /**
   * Each constant passes two message keys: one for its display name and one for its past-tense
   * verb.
   */
  SUCCESS(EventConstants.get("result.status.success.display.name"), EventConstants.get("result.status.success.past.tense.verb")),
  FAILURE(EventConstants.get("result.status.failure.display.name"), EventConstants.get("result.status.failure.past.tense.verb")),
  SKIPPED(EventConstants.get("result.status.skipped.display.name"), EventConstants.get("result.status.skipped.past.tense.verb"));

  private final String _displayName;
  private final String _pastTenseVerb;

  ResultStatus(String displayName, String pastTenseVerb) {
    _displayName = displayName;
    _pastTenseVerb = pastTenseVerb;
  }
  
  public String getDisplayName() {
    return _displayName;
  }

  public String getPastTenseVerb() {
    return _pastTenseVerb;
  }
}
