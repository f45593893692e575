package com.ellelia.gui;

import com.ellelia.app.Lockable;
import com.ellelia.util.GraphPoint;
import com.ellelia.util.SortableVector;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.Enumeration;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * An editable graph of load over time: one series of GraphPoints (x in seconds, y the load) for
 * each profile, drawn as lines. The user drags a point, or with Shift a line between two
 * points, up and down (and points other than the first sideways); a double click edits a point.
 * pointMoved() tells subclasses when a drag ends. The vertical scale is chosen with
 * getMaxYSelector(), and getMorePointsButton()/getLessPointsButton() add or remove points.
 */
public abstract class AbstractLoadGraph extends JPanel implements Lockable {
  private boolean drawTotal = true;
  private static final int MARGIN_LEFT = 50;
  private static final int MARGIN_RIGHT = 15;
  private static final int MARGIN_TOP = 20;
  private static final int MARGIN_BOTTOM = 35;
  private static final int HIT_DISTANCE = 5;
  private static final int DOT_SIZE = 6;
  /** The vertical scales offered by getMaxYSelector(). */
  private static int[] maxYChoices = {5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000};
  /** The largest vertical scale a graph takes. */
  private static int absoluteMaximum = Integer.MAX_VALUE;

  /** The series, one for each profile, sorted by x. */
  protected SortableVector[] points = new SortableVector[0];
  /** Keeps the points of a series in the order of x. */
  protected Comparator sorter = new Comparator() {
    public int compare(Object a, Object b) {
      return Double.compare(((GraphPoint)a).x, ((GraphPoint)b).x);
    }
  };
  protected String yTitle = "";
  protected double maxY = 10;
  protected int preferredHeight = 250;
  /** The selected point: its index in the series, and the index of the series; -1 for none. */
  protected int iindex = -1;
  protected int jindex = -1;
  /** Whether a point, or the line from the selected point to the next, is being dragged. */
  protected boolean movingPoint = false;
  protected boolean movingLine = false;
  /** The pixel position of the selected point. */
  protected int currentX = -1;
  protected int currentY = -1;
  protected LoadGraphViewConfig viewConfig;
  protected PieChart pc;
  protected boolean locked = false;
  /** The time marked by a vertical line while a load test runs; negative for none. */
  protected double currentTime = -1;

  public AbstractLoadGraph() {
    setBackground(Color.WHITE);
    setPreferredSize(new Dimension(400, preferredHeight));
    MouseAdapter mouse = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (!locked) {
          select(e);
        }
      }

      public void mouseDragged(MouseEvent e) {
        if (!locked && (movingPoint || movingLine)) {
          adjustPoint(Math.round(getXValue(e.getX())), (int)Math.round(getYValue(e.getY())), true);
        }
      }

      public void mouseReleased(MouseEvent e) {
        if (movingPoint || movingLine) {
          pointMoved();
        }
        movingPoint = false;
        movingLine = false;
      }

      public void mouseClicked(MouseEvent e) {
        if (!locked && e.getClickCount() == 2 && iindex >= 0 && jindex >= 0) {
          editPoint(jindex, Math.round(getXAt(iindex, jindex)), (int)Math.round(getYAt(iindex, jindex)));
        }
      }
    };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
  }

  /** The largest x shown. */
  public abstract double getMaxX();

  public double getMaxY() {
    return maxY;
  }

  public void setMaxY(double y) {
    maxY = Math.max(1, Math.min(absoluteMaximum, y));
    repaint();
  }

  /** Sets the largest vertical scale of every graph. */
  public static void setAbsoluteMaximum(int max) {
    absoluteMaximum = Math.max(1, max);
  }

  /** Sets the vertical scales offered by every graph's selector. */
  public static void setYValues(int[] values) {
    maxYChoices = values.clone();
  }

  public void setLoadGraphViewConfig(LoadGraphViewConfig viewConfig) {
    this.viewConfig = viewConfig;
    repaint();
  }

  /** Marks a time (in seconds) with a vertical line; a negative time removes the mark. */
  public void setCurrentTime(double time) {
    currentTime = time;
    repaint();
  }

  /** The series. */
  public SortableVector[] getPoints() {
    return points;
  }

  /** Whether all series have the same points. */
  public boolean identicalGraphs() {
    for (int j = 1; j < points.length; j++) {
      if (!points[j].equals(points[0])) {
        return false;
      }
    }
    return true;
  }

  /** The largest y of the points, rounded up. */
  public int getMaxValue() {
    double max = 0;
    for (int j = 0; j < points.length; j++) {
      for (int i = 0; i < points[j].size(); i++) {
        max = Math.max(max, ((GraphPoint)points[j].elementAt(i)).y);
      }
    }
    return (int)Math.ceil(max);
  }

  // ---------------------------------------------------------------- coordinates

  protected int getGraphWidth() {
    return Math.max(1, getWidth() - MARGIN_LEFT - MARGIN_RIGHT);
  }

  protected int getGraphHeight() {
    return Math.max(1, getHeight() - MARGIN_TOP - MARGIN_BOTTOM);
  }

  /** The pixel column of an x value. */
  protected int getX(double x) {
    double max = Math.max(getMaxX(), 1);
    return MARGIN_LEFT + (int)Math.round(x / max * getGraphWidth());
  }

  /** The pixel row of a y value. */
  protected int getY(double y) {
    return MARGIN_TOP + getGraphHeight() - (int)Math.round(y / maxY * getGraphHeight());
  }

  protected double getXValue(int px) {
    return (double)(px - MARGIN_LEFT) / getGraphWidth() * Math.max(getMaxX(), 1);
  }

  protected double getYValue(int py) {
    return (double)(MARGIN_TOP + getGraphHeight() - py) / getGraphHeight() * maxY;
  }

  /** The x of point i of series j. */
  protected double getXAt(int i, int j) {
    return ((GraphPoint)points[j].elementAt(i)).x;
  }

  /** The y of point i of series j. */
  protected double getYAt(int i, int j) {
    return ((GraphPoint)points[j].elementAt(i)).y;
  }

  protected boolean isShown(int j) {
    return viewConfig == null || !viewConfig.isGraphHidden(j);
  }

  // ---------------------------------------------------------------- selection and editing

  /** Selects the point (or with Shift the line) under the mouse, if any. */
  protected void select(MouseEvent e) {
    iindex = -1;
    jindex = -1;
    for (int j = 0; j < points.length && iindex < 0; j++) {
      if (!isShown(j)) {
        continue;
      }
      for (int i = 0; i < points[j].size(); i++) {
        int x = getX(getXAt(i, j));
        int y = getY(getYAt(i, j));
        if (Math.abs(x - e.getX()) <= HIT_DISTANCE && Math.abs(y - e.getY()) <= HIT_DISTANCE) {
          iindex = i;
          jindex = j;
          movingPoint = !e.isShiftDown();
          movingLine = e.isShiftDown() && i < points[j].size() - 1;
          break;
        }
      }
    }
    updateCurrent();
    repaint();
  }

  private void updateCurrent() {
    if (iindex >= 0 && jindex >= 0) {
      currentX = getX(getXAt(iindex, jindex));
      currentY = getY(getYAt(iindex, jindex));
    } else {
      currentX = -1;
      currentY = -1;
    }
  }

  public boolean selectedFirst() {
    return iindex == 0;
  }

  public boolean selectedLast() {
    return jindex >= 0 && iindex == points[jindex].size() - 1;
  }

  public void selectNext() {
    if (jindex >= 0 && iindex < points[jindex].size() - 1) {
      iindex++;
      updateCurrent();
      repaint();
    }
  }

  public void selectPrevious() {
    if (jindex >= 0 && iindex > 0) {
      iindex--;
      updateCurrent();
      repaint();
    }
  }

  /**
   * Moves the selected point (or line) to y, and the point to x between its neighbours; the
   * first point stays at its x.
   *
   * @param dragging whether the mouse moves the point, as opposed to an edit
   */
  public void adjustPoint(long x, int y, boolean dragging) {
    if (iindex < 0 || jindex < 0) {
      return;
    }
    SortableVector series = points[jindex];
    GraphPoint point = (GraphPoint)series.elementAt(iindex);
    double newY = Math.max(0, Math.min(maxY, y));
    if (movingLine && dragging) {
      GraphPoint next = (GraphPoint)series.elementAt(iindex + 1);
      double dy = newY - point.y;
      point.y = Math.max(0, Math.min(maxY, point.y + dy));
      next.y = Math.max(0, Math.min(maxY, next.y + dy));
    } else {
      point.y = newY;
      if (iindex > 0) {
        double low = ((GraphPoint)series.elementAt(iindex - 1)).x;
        double high = (iindex < series.size() - 1) ? ((GraphPoint)series.elementAt(iindex + 1)).x : getMaxX();
        point.x = Math.max(low, Math.min(high, x));
      }
    }
    updateCurrent();
    repaint();
  }

  /** Called when a drag of a point or line ends. */
  protected void pointMoved() {
  }

  /** Called when the user double-clicks point iindex of series jindex. */
  protected void editPoint(int jindex, long x, int y) {
  }

  /** Multiplies the y of the points of series n by the factor. */
  public void scaleData(double factor, int n) {
    for (int i = 0; i < points[n].size(); i++) {
      GraphPoint p = (GraphPoint)points[n].elementAt(i);
      p.y = p.y * factor;
    }
    repaint();
  }

  /** Multiplies the y of all points by the factor. */
  public void scaleData(double factor) {
    for (int j = 0; j < points.length; j++) {
      scaleData(factor, j);
    }
  }

  /** Multiplies the x (the time) of all points by the factor. */
  public void scale(double factor) {
    for (int j = 0; j < points.length; j++) {
      for (int i = 0; i < points[j].size(); i++) {
        GraphPoint p = (GraphPoint)points[j].elementAt(i);
        p.x = p.x * factor;
      }
    }
    repaint();
  }

  /** Adds a point in the middle of every line. */
  protected void morePoints() {
    for (int j = 0; j < points.length; j++) {
      SortableVector series = points[j];
      for (int i = series.size() - 1; i > 0; i--) {
        GraphPoint a = (GraphPoint)series.elementAt(i - 1);
        GraphPoint b = (GraphPoint)series.elementAt(i);
        series.insertElementAt(new GraphPoint((a.x + b.x) / 2, (a.y + b.y) / 2), i);
      }
    }
    iindex = -1;
    repaint();
    pointMoved();
  }

  /** Removes every second point between the first and the last. */
  protected void lessPoints() {
    for (int j = 0; j < points.length; j++) {
      SortableVector series = points[j];
      for (int i = series.size() - 2; i > 0; i -= 2) {
        series.removeElementAt(i);
      }
    }
    iindex = -1;
    repaint();
    pointMoved();
  }

  // ---------------------------------------------------------------- controls

  public JComboBox getMaxYSelector() {
    final JComboBox box = new JComboBox();
    for (int i = 0; i < maxYChoices.length; i++) {
      box.addItem(Integer.valueOf(maxYChoices[i]));
    }
    box.setEditable(true);
    box.setSelectedItem(Integer.valueOf((int)maxY));
    box.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          setMaxY(Math.max(getMaxValue(), Integer.parseInt(String.valueOf(box.getSelectedItem()).trim())));
        } catch (NumberFormatException ex) {
          box.setSelectedItem(Integer.valueOf((int)maxY));
        }
      }
    });
    return box;
  }

  public JButton getMorePointsButton() {
    JButton button = new JButton(GuiConstants.get("more.points"));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (!locked) {
          morePoints();
        }
      }
    });
    return button;
  }

  public JButton getLessPointsButton() {
    JButton button = new JButton(GuiConstants.get("less.points"));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (!locked) {
          lessPoints();
        }
      }
    });
    return button;
  }

  /** The controls of the graph: the vertical scale, and more or fewer points. */
  protected JPanel controlPanel() {
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
    row.add(getMaxYSelector());
    p.add(row);
    row = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
    row.add(getMorePointsButton());
    row.add(getLessPointsButton());
    p.add(row);
    return p;
  }

  /** The pie chart of the shares of the series, made on first use. */
  public PieChart getPieChart() {
    if (pc == null) {
      pc = new PieChart(this);
      pc.setPoints(points);
    }
    return pc;
  }

  /** The colour of series j, shared with the legend and the pie chart. */
  public Color getColor(int j) {
    int n = Math.max(points.length, 1);
    return Color.getHSBColor((float)j / n, 0.9f, 0.8f);
  }

  public void lock() {
    locked = true;
  }

  public void unlock() {
    locked = false;
  }

  // ---------------------------------------------------------------- painting

  /** Draws lines through the points, with dots when asked. */
  protected void drawPoints(Enumeration e, Graphics g, boolean dots) {
    int lastX = 0;
    int lastY = 0;
    boolean first = true;
    while (e.hasMoreElements()) {
      GraphPoint p = (GraphPoint)e.nextElement();
      int x = getX(p.x);
      int y = getY(p.y);
      if (!first) {
        g.drawLine(lastX, lastY, x, y);
      }
      if (dots) {
        g.fillRect(x - DOT_SIZE / 2, y - DOT_SIZE / 2, DOT_SIZE, DOT_SIZE);
      }
      lastX = x;
      lastY = y;
      first = false;
    }
  }

  /** Draws the total of the series; the default draws none. */
  protected void drawTotalPoints(Graphics g) {
  }

  /** Turns the drawing of the total of the series on or off. */
  public void setDrawTotal(boolean drawTotal) {
    this.drawTotal = drawTotal;
    repaint();
  }

  protected void paintComponent(Graphics g0) {
    super.paintComponent(g0);
    Graphics2D g = (Graphics2D)g0.create();
    int w = getGraphWidth();
    int h = getGraphHeight();
    FontMetrics fm = g.getFontMetrics();
    g.setColor(Color.BLACK);
    g.drawRect(MARGIN_LEFT, MARGIN_TOP, w, h);
    String top = String.valueOf((long)maxY);
    g.drawString(top, MARGIN_LEFT - fm.stringWidth(top) - 4, MARGIN_TOP + fm.getAscent());
    g.drawString("0", MARGIN_LEFT - fm.stringWidth("0") - 4, MARGIN_TOP + h);
    String right = String.valueOf((long)getMaxX());
    g.drawString(right, MARGIN_LEFT + w - fm.stringWidth(right), MARGIN_TOP + h + fm.getHeight());
    g.drawString(yTitle == null ? "" : yTitle, 2, MARGIN_TOP - 5);
    if (drawTotal) {
      drawTotalPoints(g);
    }
    g.setStroke(new BasicStroke(2f));
    for (int j = 0; j < points.length; j++) {
      if (isShown(j)) {
        g.setColor(getColor(j));
        drawPoints(points[j].elements(), g, !locked);
      }
    }
    if (currentTime >= 0) {
      g.setColor(Color.RED);
      g.setStroke(new BasicStroke(1f));
      int x = getX(currentTime);
      g.drawLine(x, MARGIN_TOP, x, MARGIN_TOP + h);
    }
    if (currentX >= 0 && currentY >= 0) {
      g.setColor(Color.BLACK);
      g.drawRect(currentX - DOT_SIZE, currentY - DOT_SIZE, 2 * DOT_SIZE, 2 * DOT_SIZE);
    }
    g.dispose();
  }
}
