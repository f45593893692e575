package com.ellelia.gui;

/**
 * An object that other objects can refer to.
 */
public interface ReferenceableObject {
  boolean getIsReferenced();

  void setIsReferenced(boolean referenced);
}
