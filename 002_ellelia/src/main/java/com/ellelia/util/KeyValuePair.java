/*
 * Mutable holder of a key and its value; equality and hash code cover both, so a pair's value
 * should not change while the pair sits in a hashed collection.
 */
package com.ellelia.util;

/**
 * A key with its value.
 */
public class KeyValuePair<K, V> {

  private final K _key;
  private V _value;

  public KeyValuePair(K key, V value) {
    _key = key;
    _value = value;
  }

  public K getKey() {
    return _key;
  }

  public V getValue() {
    return _value;
  }

  public void setValue(V value) {
    _value = value;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof KeyValuePair)) {
      return false;
    }
    KeyValuePair<?, ?> p = (KeyValuePair<?, ?>) o;
    return (_key == null ? p._key == null : _key.equals(p._key))
        && (_value == null ? p._value == null : _value.equals(p._value));
  }

  @Override
  public int hashCode() {
    // A null key or value counts as 0; a key hashing to 2 with a null value gives 2*31+0 = 62.
    return (_key == null ? 0 : _key.hashCode()) * 31 + (_value == null ? 0 : _value.hashCode());
  }

  @Override
  public String toString() {
    return _key + "=" + _value; //$NON-NLS-1$
  }
}
