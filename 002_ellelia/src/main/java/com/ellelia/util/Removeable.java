package com.ellelia.util;

/**
 * An object that can be removed from where it is held.
 */
public interface Removeable {

  void remove();
}
