package com.ellelia.api;

import java.util.Iterator;

/**
 * A scope of named values used while tools and scripts run (the application, a test suite, a
 * test, a batch). Contexts form a chain: each one knows its parent, and lookups can go up the
 * chain.
 */
public interface Context
{
  /**
   * The enclosing context, or null for the top one.
   */
  Context getParentContext();

  /**
   * The nearest context in the chain, starting with this one, that holds the key, or null.
   */
  Context getContextContaining(String key);

  /**
   * The nearest context in the chain, starting with this one, with the given name, or null.
   */
  Context getNamedContext(String name);

  /**
   * The nearest context in the chain, starting with this one, of the given type, or null.
   */
  Context getContext(String type);

  /**
   * The kind of this context (for example the application, a test suite or a test).
   */
  String getContextType();

  /**
   * The name of this context.
   */
  String getContextName();

  /**
   * Removes every value of this context.
   */
  void clear();

  /**
   * The value stored under the key, or null.
   */
  Object get(String key);

  /**
   * The value stored under the key, or null.
   * @param fromProject whether the value is looked up in the project's scope
   */
  Object get(String key, boolean fromProject);

  /**
   * Stores the value under the key.
   * @return the value stored before, or null
   */
  Object put(String key, Object value);

  /**
   * Stores the value under the key.
   * @param fromProject whether the value is stored in the project's scope
   * @return the value stored before, or null
   */
  Object put(String key, Object value, boolean fromProject);

  /**
   * The keys of this context.
   */
  Iterator<String> getKeys();
}
