package com.ellelia.gui;

/**
 * A scale of a graph whose values were converted to percent: a value in percent stands for
 * percent * slope + offset in the scale's units.
 */
public class GraphScale {
  private final String units;
  private final double slope;
  private final double offset;

  public GraphScale(String units, double slope, double offset) {
    this.units = units;
    this.slope = slope;
    this.offset = offset;
  }

  public String getUnits() {
    return units;
  }

  public double getSlope() {
    return slope;
  }

  public double getOffset() {
    return offset;
  }

  /** The value in the scale's units of a value in percent. */
  public double toUnits(double percent) {
    return percent * slope + offset;
  }

  public String toString() {
    return units;
  }
}
