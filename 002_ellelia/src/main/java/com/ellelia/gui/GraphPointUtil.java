package com.ellelia.gui;

/**
 * Helpers for the coordinates of graph points, compared with a tolerance because they come
 * from floating point arithmetic.
 */
public final class GraphPointUtil {
  /** Values closer than this are equal. */
  public static final double EPSILON = 1e-9;
  public static final float FLOAT_EPSILON = 1e-6f;

  private GraphPointUtil() {
  }

  public static boolean equal(double a, double b) {
    return Math.abs(a - b) <= EPSILON * Math.max(1.0, Math.max(Math.abs(a), Math.abs(b)));
  }

  public static boolean equal(float a, float b) {
    return Math.abs(a - b) <= FLOAT_EPSILON * Math.max(1.0f, Math.max(Math.abs(a), Math.abs(b)));
  }
}
