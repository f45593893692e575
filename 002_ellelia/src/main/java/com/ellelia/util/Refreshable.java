package com.ellelia.util;

/**
 * An object that can bring itself up to date.
 */
public interface Refreshable {

  void refresh();
}
