package com.ellelia.util;

/**
 * A FilterState is a RestorableState which implements the filter
 * decorator pattern.  Simply extend from this class and initialize it with
 * your state, then override whatever methods you need.
 *
 */
public abstract class FilterState implements RestorableState{

  protected RestorableState state;
  
  public FilterState(RestorableState state) {
    this.state = state;
  }
  
  public void restore() {
    // Delegates to the wrapped state, which the constructor does not check for null.
    state.restore();
  }

}
