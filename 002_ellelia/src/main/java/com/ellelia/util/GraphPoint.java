package com.ellelia.util;

import java.io.Serializable;

/**
 * A point of a graph. Points of hit and transaction graphs also record whether the hit
 * succeeded and whether it was verified.
 */
public class GraphPoint implements Serializable {

  private static final long serialVersionUID = 1L;

  public double x;
  public double y;
  public boolean success = true;
  public boolean verified = true;

  public GraphPoint(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public GraphPoint(double x, double y, boolean success) {
    this(x, y);
    this.success = success;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof GraphPoint)) {
      return false;
    }
    GraphPoint p = (GraphPoint) o;
    return x == p.x && y == p.y && success == p.success && verified == p.verified;
  }

  @Override
  public int hashCode() {
    return Double.hashCode(x) * 31 + Double.hashCode(y);
  }

  @Override
  public String toString() {
    return "(" + x + ", " + y + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }
}
