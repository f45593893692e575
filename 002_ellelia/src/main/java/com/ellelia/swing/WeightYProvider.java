package com.ellelia.swing;

/**
 * Provides the vertical weight of a component in a grid bag layout.
 */
public interface WeightYProvider {
  int getWeightY();
}
