package com.ellelia.util;

/**
 * Visits the classes an object depends on.
 */
public interface DependencyVisitor {

  void accept(Class<?> c);
}
