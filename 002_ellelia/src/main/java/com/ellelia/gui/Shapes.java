package com.ellelia.gui;

import com.ellelia.util.GraphPoint;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Various sample shapes for displaying in the GUI.
 */
public class Shapes {
  private static final String STEADY_LOAD = GuiConstants.get("steady.load");
  private static final String LINEAR_INCREASE = GuiConstants.get("linear.increase");
  private static final String BELL = GuiConstants.get("bell");
  private static final String BUFFER_TEST = GuiConstants.get("buffer.test");

  Hashtable<String, Vector<GraphPoint>> points;
  double maxX;
  double maxY;
  double y0;

  public Shapes(final int x, final int y) {
    this.maxX = x;
    this.maxY = y;
    // Starting load is capped at 4. With a maximum of 1, every shape starts at 1.
    this.y0 = Math.min(y, 4);
    points = new Hashtable<String, Vector<GraphPoint>>();
    points.put(STEADY_LOAD, flat());
    // Only the steady shape exists for a maximum of 1, so getSize() is 1 in that case.
    if (y > 1) {
      // linear can't work with a 1 user maximum
      points.put(LINEAR_INCREASE, linear());
      points.put(BELL, bell());
      points.put(BUFFER_TEST, bufferTest());
    }
  }

  public int getSize() {
    return points.size();
  }

  /** Get all defined shape names. */
  public Enumeration<String> getNames() {
    // Steady/linear first
    Vector<String> names = new Vector<String>(points.keySet());
    if (names.size() > 1) {
      if (names.contains(STEADY_LOAD)) {
        names.remove(STEADY_LOAD);
        names.add(0, STEADY_LOAD);
      }
      // Each name is moved to index 0, so the one handled last ends up first. The result is
      // linear, then steady, then the rest in hash order.
      if (names.contains(LINEAR_INCREASE)) {
        names.remove(LINEAR_INCREASE);
        names.add(0, LINEAR_INCREASE);
      }
    }
    return names.elements();
  }

  /** Get a shape points, given its name. From {@link #getNames}. */
  public Vector<GraphPoint> getPoints(final String name) {
    return points.get(name);
  }

  /** Flat load. */
  /* package */Vector<GraphPoint> flat() {
    Vector<GraphPoint> v = new Vector<GraphPoint>();
    v.add(new GraphPoint(0, y0));
    return v;
  }

  /** Linear curve. */
  /* package */Vector<GraphPoint> linear() {
    Vector<GraphPoint> v = new Vector<GraphPoint>();
    v.add(new GraphPoint(0, y0));
    v.add(new GraphPoint(maxX, maxY));
    return v;
  }

  /** Quadratic curve. */
  /* package */Vector<GraphPoint> quadratic() {
    Vector<GraphPoint> v = new Vector<GraphPoint>();
    int n = 10; // number of intervals
    for (int i = 0; i <= n; i++) {
      // Chosen so the curve reaches maxY at maxX. For example, maxX=10, y0=4, maxY=104 gives a=1,
      // and x=5 gives y=29.
      double a = (maxY - y0) / (maxX * maxX);
      double x = i * maxX / n;
      double y = y0 + a * x * x;
      v.add(new GraphPoint(x, y));
    }
    return v;
  }

  /** Logarithmic curve. */
  /* package */Vector<GraphPoint> logarithmic() {
    Vector<GraphPoint> v = new Vector<GraphPoint>();
    int n = 10; // number of intervals
    for (int i = 0; i <= n; i++) {
      double x = i * maxX / n;
      // log(1)=0 at i=0 gives y0, and i=n gives log(n+1)/log(n+1)=1, so the curve ends at maxY.
      double y = y0 + (maxY - y0) * Math.log(i + 1) / Math.log(n + 1);
      v.add(new GraphPoint(x, y));
    }
    return v;
  }

  /** Bell curve. */
  /* package */Vector<GraphPoint> bell() {
    Vector<GraphPoint> v = new Vector<GraphPoint>();

    int n = 50; // number of intervals
    for (int i = 0; i <= n; i++) {
      double x = i * maxX / n;
      // s runs linearly from -e at x=0 to +e at maxX, so the peak maxY is at maxX/2. At the ends
      // exp(-e*e) is about 0.0006, so y is close to y0.
      double s = 5.43656365691809 * x / maxX - Math.E;
      double y = y0 + (maxY - y0) * Math.exp(-s * s);
      v.add(new GraphPoint(x, y));
    }
    return v;
  }

  /** Buffer test curve. */
  /* package */Vector<GraphPoint> bufferTest() {
    Vector<GraphPoint> v = new Vector<GraphPoint>();

    int n = 9; // number of intervals

    v.add(new GraphPoint(0, y0));

    for (int i = 1; i <= n; i++) {
      double x = i * maxX / n;

      // Odd steps sit at y0 and even steps at maxY. The extra point one unit later makes a steep
      // edge to the other level. With n=9 there are 18 points, ending at (maxX, y0).
      v.add(new GraphPoint(x, (i % 2) == 0 ? maxY : y0));

      if (i < n) {
        // Don't add non initial points if on last phase
        v.add(new GraphPoint(x + 1, (i % 2) == 0 ? y0 : maxY));
      }
    }
    return v;
  }
}
