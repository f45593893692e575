package com.ellelia.gui;

import com.ellelia.util.GraphPoint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * A pie chart of the shares of the series of an AbstractLoadGraph at one x: each slice is the
 * value of a series there (interpolated between its points), in the series' colour. Hidden
 * series have no slice.
 */
public class PieChart extends JPanel {
  private static final int SIZE = 120;

  private final AbstractLoadGraph graph;
  private Vector[] points = new Vector[0];
  private boolean[] hidden = new boolean[0];
  private double x = 0;

  public PieChart(AbstractLoadGraph graph) {
    this.graph = graph;
    setPreferredSize(new Dimension(SIZE, SIZE));
  }

  public void setPoints(Vector[] points) {
    this.points = (points == null) ? new Vector[0] : points;
    boolean[] old = hidden;
    hidden = new boolean[this.points.length];
    System.arraycopy(old, 0, hidden, 0, Math.min(old.length, hidden.length));
    repaint();
  }

  /** Hides or shows the slice of series i. */
  public void updateHiddenData(int i, boolean hide) {
    if (i >= 0 && i < hidden.length) {
      hidden[i] = hide;
      repaint();
    }
  }

  /** Shows the shares at x. */
  public void setValues(double x) {
    this.x = x;
    repaint();
  }

  /** The value of a series at x, interpolated linearly; 0 outside its points. */
  private double valueAt(Vector series) {
    GraphPoint previous = null;
    for (Object obj : series) {
      GraphPoint p = (GraphPoint)obj;
      if (p.x >= x) {
        if (previous == null || p.x == previous.x) {
          return p.y;
        }
        return previous.y + (p.y - previous.y) * (x - previous.x) / (p.x - previous.x);
      }
      previous = p;
    }
    return (previous == null) ? 0 : previous.y;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    double[] values = new double[points.length];
    double total = 0;
    for (int i = 0; i < points.length; i++) {
      values[i] = hidden[i] ? 0 : Math.max(0, valueAt(points[i]));
      total += values[i];
    }
    int size = Math.min(getWidth(), getHeight()) - 4;
    if (size <= 0) {
      return;
    }
    int left = (getWidth() - size) / 2;
    int top = (getHeight() - size) / 2;
    if (GraphPointUtil.equal(total, 0.0)) {
      g.setColor(Color.LIGHT_GRAY);
      g.drawOval(left, top, size, size);
      return;
    }
    int start = 90;
    for (int i = 0; i < values.length; i++) {
      int arc = (int)Math.round(values[i] * 360.0 / total);
      if (arc > 0) {
        g.setColor(graph.getColor(i));
        g.fillArc(left, top, size, size, start, -arc);
        start -= arc;
      }
    }
    g.setColor(Color.GRAY);
    g.drawOval(left, top, size, size);
  }
}
