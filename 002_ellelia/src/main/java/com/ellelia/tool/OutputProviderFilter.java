package com.ellelia.tool;

import java.util.HashSet;
import java.util.Set;

/**
 * Limits the tools an output provider offers as new outputs to the given
 * classes (and their subclasses) and class names.
 */
public class OutputProviderFilter {

  private final Set<Class<?>> validClasses = new HashSet<Class<?>>();
  private final Set<String> validClassNames = new HashSet<String>();

  public OutputProviderFilter() {
  }

  public void addValidClass(Class<?> theClass) {
    validClasses.add(theClass);
  }

  /**
   * Allows a class by name, for classes that may not be loaded.
   */
  public void addValidClassName(String className) {
    validClassNames.add(className);
  }

  /**
   * Returns true if the described tool is allowed as an output.
   */
  public boolean allowsOutput(ToolDescriptor descriptor) {
    Class<?> theClass = descriptor.getDescribedClass();
    if (theClass == null) {
      return false;
    }
    if (validClassNames.contains(theClass.getName())) {
      return true;
    }
    for (Class<?> valid : validClasses) {
      if (valid.isAssignableFrom(theClass)) {
        return true;
      }
    }
    return false;
  }
}
