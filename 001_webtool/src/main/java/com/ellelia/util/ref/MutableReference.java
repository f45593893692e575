package com.ellelia.util.ref;

/**
 * Holds a value that can be set later, for instance from inside an anonymous class.
 */
public class MutableReference<T> {

  private T _value;

  public MutableReference() {
    this(null);
  }

  public MutableReference(T value) {
    _value = value;
  }

  public T get() {
    return _value;
  }

  public void set(T value) {
    _value = value;
  }
}
