package com.ellelia.api;

import java.util.Iterator;

/**
 * A named point of the application where user functions can be attached; the application calls
 * them when it reaches that point (for example after a project opens).
 */
public interface Hook
{
  /** The name of the hook. */
  String getName();

  /** Attaches the function, in place of those attached before. */
  void set(Object theFunction) throws UserMethodException;

  /** Attaches the function after those attached before. */
  void add(Object theFunction) throws UserMethodException;

  /** Detaches the function. */
  void remove(Object theFunction) throws UserMethodException;

  /** Detaches every function. */
  void clear();

  /** Returns true when no function is attached. */
  boolean isEmpty();

  /** The number of attached functions. */
  int size();

  /** The attached functions. */
  Iterator iterator();

  /** Calls each attached function with the arguments. */
  void invoke(Object[] args, ScriptingContext context) throws UserMethodException;

  /** Calls each attached function with the arguments and returns their results. */
  Object[] collect(Object[] args, ScriptingContext context) throws UserMethodException;

  /** Returns true when every result is true. */
  boolean isTrue(Object[] results) throws UserMethodException;
}
