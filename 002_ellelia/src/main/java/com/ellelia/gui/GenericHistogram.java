package com.ellelia.gui;

import com.ellelia.util.AppLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * A histogram of values: the range from min to max is cut into bins (bins[0] is the start,
 * bins[1] the width and bins[2] the number of bins), and a bar shows how many values fall in
 * each. Subclasses may count the values themselves (getHistogram) and set the labels
 * (setLabels); x values are shown divided by scale.
 */
public class GenericHistogram extends JPanel {
  private static final int MAX_BINS = 50;
  private static final int MARGIN_LEFT = 60;
  private static final int MARGIN_RIGHT = 20;
  private static final int MARGIN_TOP = 20;
  private static final int MARGIN_BOTTOM = 45;
  private static final Color BAR_COLOR = new Color(70, 110, 180);

  protected int type = -1;
  protected long[] values;
  protected long min = 0;
  protected long max = 0;
  protected int[] bins;
  protected int scale = 1;
  protected String xLabel = "";
  protected String yLabel = "";
  protected boolean logScale = false;
  /** The pixel where a drag started, or -1; the range shown then; whether control was down. */
  protected int X = -1;
  protected long X0;
  protected long X1;
  protected boolean ctrlDown;

  public GenericHistogram() {
    setBackground(Color.WHITE);
    setPreferredSize(new Dimension(500, 300));
  }

  public GenericHistogram(long[] values) {
    this();
    if (values != null) {
      setValues(values);
    }
    addListeners();
  }

  /** Shows the popup menu on the popup trigger. */
  protected void addListeners() {
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        maybePopup(e);
      }

      public void mouseReleased(MouseEvent e) {
        maybePopup(e);
      }

      private void maybePopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
          JPopupMenu menu = getPopupMenu();
          if (menu != null) {
            PopupUtil.show(menu, GenericHistogram.this, e.getX(), e.getY());
          }
        }
      }
    });
  }

  /** The popup menu: an item that saves the histogram as an image. */
  protected JPopupMenu getPopupMenu() {
    JPopupMenu menu = new JPopupMenu();
    JMenuItem save = new JMenuItem(GuiConstants.get("save.graph"));
    save.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          ImageUtil.saveGIF(GenericHistogram.this);
        } catch (java.awt.AWTException ex) {
          AppLogger.logException(ex);
        } catch (IOException ex) {
          AppLogger.logException(ex);
        }
      }
    });
    menu.add(save);
    return menu;
  }

  /** Shows these values, over the range from 0 to one past the largest. */
  public void setValues(long[] values) {
    this.values = values;
    long m = -1;
    for (int i = 0; values != null && i < values.length; i++) {
      m = Math.max(m, values[i]);
    }
    min = 0;
    max = m + 1;
  }

  public long[] getValues() {
    return values;
  }

  public void setXLabel(String label) {
    xLabel = (label == null) ? "" : label;
  }

  public String getXLabel() {
    return xLabel;
  }

  public void setYLabel(String label) {
    yLabel = (label == null) ? "" : label;
  }

  public String getYLabel() {
    return yLabel;
  }

  public void setLogScale(boolean log) {
    logScale = log;
  }

  public boolean getLogScale() {
    return logScale;
  }

  /** Sets xLabel, yLabel and scale; the default keeps them. */
  protected void setLabels() {
  }

  private int getGraphWidth() {
    return Math.max(1, getWidth() - MARGIN_LEFT - MARGIN_RIGHT);
  }

  /** @return the lowest value of the bin at a pixel, and the lowest value past it */
  protected long[] getBounds(int x) {
    int i = (int)((long)(x - MARGIN_LEFT) * bins[2] / getGraphWidth());
    i = Math.max(0, Math.min(bins[2] - 1, i));
    long low = bins[0] + (long)i * bins[1];
    return new long[] {low, low + bins[1]};
  }

  /** Pans the range shown by the distance dragged since the press. */
  protected void move(MouseEvent e) {
    if (X < 0) {
      return;
    }
    long range = X1 - X0;
    long shift = Math.round((double)(X - e.getX()) * range / getGraphWidth());
    min = Math.max(0, X0 + shift);
    max = min + range;
    repaint();
  }

  /** Zooms the range shown: dragging right narrows it around the pressed value, left widens it. */
  protected void zoom(MouseEvent e) {
    if (X < 0) {
      return;
    }
    long range = X1 - X0;
    long newRange = Math.max(1, Math.round(range * Math.pow(2, (X - e.getX()) / 100.0)));
    double at = Math.max(0, Math.min(1, (double)(X - MARGIN_LEFT) / getGraphWidth()));
    long anchor = X0 + Math.round(range * at);
    min = Math.max(0, anchor - Math.round(newRange * at));
    max = min + newRange;
    repaint();
  }

  /** Cuts the range into bins of a whole width. */
  protected void computeBins() {
    long range = Math.max(1, max - min);
    int width = (int)Math.max(1, (range + MAX_BINS - 1) / MAX_BINS);
    int count = (int)Math.max(1, (range + width - 1) / width);
    bins = new int[] {(int)min, width, count};
  }

  /** The number of values in each bin. */
  protected int[] getHistogram() throws IOException {
    int[] histogram = new int[bins[2]];
    for (int i = 0; values != null && i < values.length; i++) {
      int n = (int)((values[i] - min) / bins[1]);
      if (values[i] >= min && n >= 0 && n < bins[2]) {
        histogram[n]++;
      }
    }
    return histogram;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    setLabels();
    computeBins();
    int[] histogram;
    try {
      histogram = getHistogram();
    } catch (IOException e) {
      AppLogger.logException(e);
      return;
    }
    if (histogram == null) {
      return;
    }
    int w = Math.max(1, getWidth() - MARGIN_LEFT - MARGIN_RIGHT);
    int h = Math.max(1, getHeight() - MARGIN_TOP - MARGIN_BOTTOM);
    int top = 1;
    for (int i = 0; i < histogram.length; i++) {
      top = Math.max(top, histogram[i]);
    }
    double topValue = logScale ? Math.log10(top + 1) : top;
    FontMetrics fm = g.getFontMetrics();
    g.setColor(Color.BLACK);
    g.drawRect(MARGIN_LEFT, MARGIN_TOP, w, h);
    for (int i = 0; i < histogram.length; i++) {
      double v = logScale ? Math.log10(histogram[i] + 1) : histogram[i];
      int barHeight = (int)Math.round(v / topValue * h);
      int x0 = MARGIN_LEFT + i * w / histogram.length;
      int x1 = MARGIN_LEFT + (i + 1) * w / histogram.length;
      g.setColor(BAR_COLOR);
      g.fillRect(x0, MARGIN_TOP + h - barHeight, Math.max(1, x1 - x0 - 1), barHeight);
    }
    g.setColor(Color.BLACK);
    String topLabel = String.valueOf(top);
    g.drawString(topLabel, MARGIN_LEFT - fm.stringWidth(topLabel) - 4, MARGIN_TOP + fm.getAscent());
    g.drawString("0", MARGIN_LEFT - fm.stringWidth("0") - 4, MARGIN_TOP + h);
    String low = String.valueOf(min / Math.max(scale, 1));
    String high = String.valueOf((min + (long)bins[1] * bins[2]) / Math.max(scale, 1));
    g.drawString(low, MARGIN_LEFT, MARGIN_TOP + h + fm.getHeight());
    g.drawString(high, MARGIN_LEFT + w - fm.stringWidth(high), MARGIN_TOP + h + fm.getHeight());
    g.drawString(xLabel, MARGIN_LEFT + (w - fm.stringWidth(xLabel)) / 2, MARGIN_TOP + h + 2 * fm.getHeight());
    g.drawString(yLabel, 2, MARGIN_TOP - 5);
  }
}
