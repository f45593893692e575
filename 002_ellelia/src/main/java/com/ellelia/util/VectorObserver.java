package com.ellelia.util;

/**
 * Told when a {@link VectorObservable} changes.
 */
public interface VectorObserver {

  void update(VectorObservable o, Object arg);
}
