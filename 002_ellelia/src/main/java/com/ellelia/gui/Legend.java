package com.ellelia.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The legend of an AbstractLoadGraph: the name of each series beside a swatch of its colour.
 * With setEditGraph(true), clicking a name selects the first point of that series.
 */
public class Legend extends JPanel {
  private static final int SWATCH = 10;

  private final AbstractLoadGraph graph;
  private boolean editGraph = false;

  public Legend(Vector names, AbstractLoadGraph graph) {
    super(new GridLayout(0, 1, 0, 2));
    this.graph = graph;
    for (int i = 0; names != null && i < names.size(); i++) {
      final int series = i;
      JLabel label = new JLabel(String.valueOf(names.elementAt(i)), new Swatch(i), JLabel.LEFT);
      label.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          if (editGraph) {
            selectSeries(series);
          }
        }
      });
      add(label);
    }
  }

  /** Whether clicking a name selects that series for editing. */
  public void setEditGraph(boolean edit) {
    editGraph = edit;
  }

  private void selectSeries(int series) {
    if (series < graph.points.length && graph.points[series].size() > 0) {
      graph.jindex = series;
      graph.iindex = 0;
      graph.currentX = graph.getX(graph.getXAt(0, series));
      graph.currentY = graph.getY(graph.getYAt(0, series));
      graph.repaint();
    }
  }

  /** A square in the colour of a series. */
  private class Swatch implements Icon {
    private final int series;

    Swatch(int series) {
      this.series = series;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      g.setColor(graph.getColor(series));
      g.fillRect(x, y, SWATCH, SWATCH);
      g.setColor(Color.DARK_GRAY);
      g.drawRect(x, y, SWATCH, SWATCH);
    }

    public int getIconWidth() {
      return SWATCH + 1;
    }

    public int getIconHeight() {
      return SWATCH + 1;
    }
  }
}
