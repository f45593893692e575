package com.ellelia.util;

/**
 * A place that a search and replace looks in: an object whose fields can be searched, and where
 * in the test structure it is.
 */
public class SearchSpot {

  private final Replaceable _replaceable;
  private final String _location;

  public SearchSpot(Replaceable replaceable, String location) {
    _replaceable = replaceable;
    _location = location;
  }

  public Replaceable getReplaceable() {
    return _replaceable;
  }

  /**
   * @return where the object is, as a path in the test structure
   */
  public String getLocation() {
    return _location;
  }
}
