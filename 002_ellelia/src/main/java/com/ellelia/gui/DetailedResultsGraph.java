package com.ellelia.gui;

import com.ellelia.util.GraphPoint;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Builds the ProgressGraph of detailed load test results: averages hits per second, puts the
 * series in a graph in the results panel, and counts the hits shown.
 */
public class DetailedResultsGraph {
  private int hits = 0;

  public DetailedResultsGraph() {
  }

  /**
   * Averages the y of the points in each whole second from 0 to maxX; seconds without points
   * are left out.
   */
  public static Vector getAverage(Vector points, int maxX) {
    double[] sums = new double[maxX + 1];
    int[] counts = new int[maxX + 1];
    for (Object obj : points) {
      GraphPoint p = (GraphPoint)obj;
      int x = (int)Math.max(0, Math.min(maxX, Math.round(p.x)));
      sums[x] += p.y;
      counts[x]++;
    }
    Vector ret = new Vector();
    for (int x = 0; x <= maxX; x++) {
      if (counts[x] > 0) {
        ret.add(new GraphPoint(x, sums[x] / counts[x]));
      }
    }
    return ret;
  }

  /** The number of points (hits) of the series last set. */
  public int getHits() {
    return hits;
  }

  /**
   * Shows the series in a graph in the panel: the given graph, or a new one when it has another
   * number of series.
   *
   * @param connect whether the points are joined by lines
   * @param dots whether every point is marked
   * @param displayed which series are shown, or null for all
   * @return the graph, or null when there is no series
   */
  public ProgressGraph setData(ProgressGraph graph, Vector[] data, boolean connect, boolean dots,
      boolean[] displayed, JPanel panel) {
    if (data == null || data.length == 0) {
      return null;
    }
    hits = 0;
    for (int i = 0; i < data.length; i++) {
      if (data[i] != null && (displayed == null || (i < displayed.length && displayed[i]))) {
        hits += data[i].size();
      }
      if (data[i] == null) {
        data[i] = new Vector();
      }
    }
    if (graph == null || graph.getData().length != data.length) {
      if (graph != null) {
        panel.remove(graph);
      }
      graph = new ProgressGraph(data);
      panel.add(graph, BorderLayout.CENTER);
    } else {
      graph.setData(data, true);
    }
    graph.setDrawDots(dots || !connect);
    graph.setThickLine(connect && !dots);
    if (displayed != null) {
      graph.setDisplayedGraphs(displayed);
    }
    graph.adjustLimits();
    panel.revalidate();
    panel.repaint();
    return graph;
  }
}
