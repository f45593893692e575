package com.ellelia.gui;

import com.ellelia.util.FixedSizeStack;
import com.ellelia.util.GraphPoint;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

import com.ellelia.util.AppLogger;

/**
 * A graph of several series of points (GraphPoints) over x. Points are added with updateGraph,
 * keeping at most nPoints points of a series when a limit is given, or the series are given
 * whole. The limits follow the data (adjustLimits) until setLimits fixes them; the mouse zooms,
 * moves and selects (ProgressGraphMouseListener). Series can be hidden, coloured and listed in
 * a legend.
 */
public class ProgressGraph extends JPanel {
  // NON-NLS-START
  private static final String NL_NUMBER_FORMAT = "#,##0.##";
  // NON-NLS-END

  /** Selection types: an x range, or a rectangle. */
  public static final int X_SELECTION = 0;
  public static final int RECT_SELECTION = 2;

  /** Legend render modes. */
  public static final int LEGEND_CHECKBOXES = 0;
  public static final int LEGEND_TABLE = 1;

  private static final int MARGIN_LEFT = 60;
  private static final int MARGIN_RIGHT = 20;
  private static final int MARGIN_TOP = 20;
  private static final int MARGIN_BOTTOM = 40;
  private static final int TICKS = 5;
  private static final int DOT_SIZE = 4;

  protected Vector[] data;
  protected int nPoints;
  /** The colours of the series; subclasses may set their own. */
  protected Color[] defaultColor;
  protected float brightness = 0.8f;

  private Color[] customColor;
  private boolean[] displayed;
  private String xLabel = "";
  private String yLabel = "";
  private String title;
  private boolean verticalYLabel = false;
  private boolean logScale = false;
  private boolean drawDots = true;
  private boolean drawLines = true;
  private boolean drawAwtLines = false;
  private Color gridColor = Color.LIGHT_GRAY;
  private ProgressGraphPointShape[] customShape;
  /** Items added to the Color menu, each running its Runnable when chosen. */
  private Hashtable changeColorMenuItems;
  protected boolean thickLine = false;
  private boolean fillGraphAreas = false;
  private boolean showGrid = false;
  private boolean showVerticalGrid = false;
  private boolean dashedGrid = false;
  private boolean rightTicks = false;
  private boolean lockMinY = false;
  private double lockedMinY = 0;
  private boolean fixedLimits = false;
  private double minX = 0;
  private double maxX = 1;
  private double minY = 0;
  private double maxY = 1;
  private Color marginColor;
  private Rectangle selection;
  private int selectionType = RECT_SELECTION;
  private Point mousePosition;
  private GraphScale[] graphScales;
  protected int legendRenderMode = LEGEND_CHECKBOXES;
  /** Whether the selection is drawn in a stronger colour. */
  protected boolean highlightSelection = false;
  private Timer timer;
  private volatile boolean changed = false;

  /** A graph of nGraphs series keeping at most nPoints points each (0 for no limit). */
  public ProgressGraph(int nGraphs, int nPoints) {
    Vector[] series = new Vector[nGraphs];
    for (int i = 0; i < nGraphs; i++) {
      series[i] = new Vector();
    }
    this.nPoints = nPoints;
    init(series);
  }

  /** A graph of the given series of GraphPoints. */
  public ProgressGraph(Vector[] data) {
    init(data);
  }

  private void init(Vector[] series) {
    this.data = series;
    int n = series.length;
    defaultColor = new Color[n];
    customColor = new Color[n];
    displayed = new boolean[n];
    customShape = new ProgressGraphPointShape[n];
    for (int i = 0; i < n; i++) {
      defaultColor[i] = Color.getHSBColor((float)(i + 1) / (float)Math.max(n, 1), 1.0f, brightness);
      displayed[i] = true;
    }
    setBackground(Color.WHITE);
    ProgressGraphMouseListener.setListeners(this);
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
          popup(e);
        }
      }

      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
          popup(e);
        }
      }
    });
    adjustLimits();
  }

  /** Puts the graph in a panel of the given size; callers may add more around it. */
  public JPanel createGraph(int width, int height) {
    JPanel panel = new JPanel(new BorderLayout());
    setPreferredSize(new java.awt.Dimension(width, height));
    panel.add(this, BorderLayout.CENTER);
    return panel;
  }

  /** Replaces the series. */
  public void setData(Vector[] data, boolean adjust) {
    if (data.length != this.data.length) {
      init(data);
    } else {
      this.data = data;
    }
    if (adjust) {
      fixedLimits = false;
      adjustLimits();
    }
    repaint();
  }

  public Vector[] getData() {
    return data;
  }

  /** The series as stacks: a series kept as a stack itself, or a copy of it. */
  public synchronized FixedSizeStack[] getPoints() {
    FixedSizeStack[] ret = new FixedSizeStack[data.length];
    for (int i = 0; i < data.length; i++) {
      if (data[i] instanceof FixedSizeStack) {
        ret[i] = (FixedSizeStack)data[i];
      } else {
        ret[i] = new FixedSizeStack(data[i].size());
        ret[i].addAll(data[i]);
      }
    }
    return ret;
  }

  // ---------------------------------------------------------------- adding points

  public void updateGraph(int graph, double x, double y) {
    synchronized (this) {
      Vector series = data[graph];
      series.add(new GraphPoint(x, y));
      if (nPoints > 0) {
        while (series.size() > nPoints) {
          series.remove(0);
        }
      }
    }
    if (timer == null) {
      if (!fixedLimits) {
        adjustLimits();
      }
      repaint();
    } else {
      changed = true;
    }
  }

  /** Repaints at most once every delay milliseconds while points come in. */
  public void setDelay(int delay) {
    stopTimer();
    timer = new Timer(delay, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (changed) {
          changed = false;
          if (!fixedLimits) {
            adjustLimits();
          }
          repaint();
        }
      }
    });
    timer.start();
  }

  public void stopTimer() {
    if (timer != null) {
      timer.stop();
      timer = null;
    }
  }

  // ---------------------------------------------------------------- limits and coordinates

  /** Sets the limits to those of the displayed data. */
  public synchronized void adjustLimits() {
    double x0 = Double.MAX_VALUE;
    double x1 = -Double.MAX_VALUE;
    double y0 = Double.MAX_VALUE;
    double y1 = -Double.MAX_VALUE;
    for (int i = 0; i < data.length; i++) {
      if (!displayed[i]) {
        continue;
      }
      for (Object obj : data[i]) {
        GraphPoint p = (GraphPoint)obj;
        x0 = Math.min(x0, p.x);
        x1 = Math.max(x1, p.x);
        y0 = Math.min(y0, p.y);
        y1 = Math.max(y1, p.y);
      }
    }
    if (x0 > x1) {
      x0 = 0;
      x1 = 1;
      y0 = 0;
      y1 = 1;
    }
    if (lockMinY) {
      y0 = lockedMinY;
    }
    if (logScale) {
      y0 = Math.max(y0, 1);
    }
    if (x1 <= x0) {
      x1 = x0 + 1;
    }
    if (y1 <= y0) {
      y1 = y0 + 1;
    }
    minX = x0;
    maxX = x1;
    minY = y0;
    maxY = y1;
    fixedLimits = false;
  }

  /** Fixes the limits; adjustLimits lets the data decide them again. */
  public void setLimits(double x0, double y0, double x1, double y1) {
    minX = x0;
    minY = y0;
    maxX = (x1 > x0) ? x1 : x0 + 1;
    maxY = (y1 > y0) ? y1 : y0 + 1;
    fixedLimits = true;
  }

  public double getMinX() {
    return minX;
  }

  public double getMaxX() {
    return maxX;
  }

  public double getMinY() {
    return minY;
  }

  public double getMaxY() {
    return maxY;
  }

  public void setLockMinY(boolean lock, double y) {
    lockMinY = lock;
    lockedMinY = y;
  }

  public int getGraphWidth() {
    return Math.max(1, getWidth() - MARGIN_LEFT - MARGIN_RIGHT);
  }

  public int getGraphHeight() {
    return Math.max(1, getHeight() - MARGIN_TOP - MARGIN_BOTTOM);
  }

  private double scaleY(double y) {
    return logScale ? Math.log10(Math.max(y, 1e-9)) : y;
  }

  private int toPixelX(double x) {
    return MARGIN_LEFT + (int)Math.round((x - minX) / (maxX - minX) * getGraphWidth());
  }

  private int toPixelY(double y) {
    double lo = scaleY(minY);
    double hi = scaleY(maxY);
    double range = (hi > lo) ? hi - lo : 1;
    return MARGIN_TOP + getGraphHeight() - (int)Math.round((scaleY(y) - lo) / range * getGraphHeight());
  }

  /** The x value at a pixel column. */
  public double getXValue(int px) {
    return minX + (double)(px - MARGIN_LEFT) / getGraphWidth() * (maxX - minX);
  }

  /** The y value at a pixel row. */
  public double getYValue(int py) {
    double fraction = (double)(MARGIN_TOP + getGraphHeight() - py) / getGraphHeight();
    if (logScale) {
      double lo = scaleY(minY);
      double hi = scaleY(maxY);
      return Math.pow(10, lo + fraction * (hi - lo));
    }
    return minY + fraction * (maxY - minY);
  }

  // ---------------------------------------------------------------- selection

  public void setSelection(Rectangle selection) {
    this.selection = selection;
  }

  public Rectangle getSelection() {
    return selection;
  }

  public void setSelectionType(int type) {
    this.selectionType = type;
  }

  public int getSelectionType() {
    return selectionType;
  }

  /** The selection as x-low, y-low, x-high, y-high in graph values, or null. */
  public double[] getSelectionBounds() {
    if (selection == null) {
      return null;
    }
    return new double[] {
      getXValue(selection.x), getYValue(selection.y + selection.height),
      getXValue(selection.x + selection.width), getYValue(selection.y)
    };
  }

  /** Selects the x range from interval[0] to interval[1], over the whole height. */
  public void setSelectionInterval(double[] interval) {
    int x0 = toPixelX(Math.min(interval[0], interval[1]));
    int x1 = toPixelX(Math.max(interval[0], interval[1]));
    selection = new Rectangle(x0, MARGIN_TOP, x1 - x0, getGraphHeight());
    repaint();
  }

  /** Sets the limits to the selection, which is then cleared; an x selection keeps the y limits. */
  public void resizeToSelection() {
    double[] b = getSelectionBounds();
    if (b == null) {
      return;
    }
    if (selectionType == X_SELECTION) {
      setLimits(b[0], minY, b[2], maxY);
    } else {
      setLimits(b[0], b[1], b[2], b[3]);
    }
    selection = null;
    repaint();
  }

  public void setMousePosition(Point p) {
    mousePosition = p;
  }

  // ---------------------------------------------------------------- appearance

  public void setXLabel(String label) {
    xLabel = (label == null) ? "" : label;
  }

  public void setYLabel(String label) {
    yLabel = (label == null) ? "" : label;
  }

  public void setVerticalYLabel(boolean vertical) {
    verticalYLabel = vertical;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setLogScale(boolean log) {
    logScale = log;
    if (!fixedLimits) {
      adjustLimits();
    }
  }

  public void setLogScale(Boolean log) {
    setLogScale(log != null && log.booleanValue());
  }

  public boolean getLogScale() {
    return logScale;
  }

  public void setDrawDots(boolean drawDots) {
    this.drawDots = drawDots;
  }

  /** Whether lines join the points of a series. */
  public void setDrawLines(boolean drawLines) {
    this.drawLines = drawLines;
  }

  /** Whether the graph is drawn with plain one-pixel lines, without antialiasing. */
  public void setDrawAwtLines(boolean awt) {
    drawAwtLines = awt;
  }

  public void setGridColor(Color color) {
    gridColor = (color == null) ? Color.LIGHT_GRAY : color;
  }

  /** Draws the points of a series with a shape; null for the default square. */
  public void setCustomShape(int graph, ProgressGraphPointShape shape) {
    customShape[graph] = shape;
  }

  /** Sets items for the Color menu: each key, a JMenuItem, runs its value, a Runnable. */
  public void setChangeColorMenuItems(Hashtable items) {
    changeColorMenuItems = items;
  }

  public void setThickLine(boolean thick) {
    thickLine = thick;
  }

  public void setFillGraphAreas(boolean fill) {
    fillGraphAreas = fill;
  }

  public void setShowGrid(boolean show) {
    showGrid = show;
  }

  public void setShowVerticalGrid(boolean show) {
    showVerticalGrid = show;
  }

  public void setDashedGrid(boolean dashed) {
    dashedGrid = dashed;
  }

  public void setRightTicks(boolean right) {
    rightTicks = right;
  }

  public void setMarginColor(Color color) {
    marginColor = color;
  }

  /** Sets the brightness of the default colours, and makes them again. */
  public void setBrightness(float brightness) {
    this.brightness = brightness;
    for (int i = 0; i < defaultColor.length; i++) {
      defaultColor[i] = Color.getHSBColor((float)(i + 1) / (float)defaultColor.length, 1.0f, brightness);
    }
  }

  public Color getColor(int graph) {
    return (customColor[graph] != null) ? customColor[graph] : defaultColor[graph];
  }

  public void setColor(int graph, Color color) {
    customColor[graph] = color;
  }

  public boolean isCustomColor(int graph) {
    return customColor[graph] != null;
  }

  public void setGraphScales(GraphScale[] scales) {
    graphScales = scales;
  }

  public GraphScale[] getGraphScales() {
    return graphScales;
  }

  // ---------------------------------------------------------------- displayed series and legend

  public boolean[] getDisplayedGraphs() {
    return displayed.clone();
  }

  public void setDisplayedGraphs(boolean[] shown) {
    for (int i = 0; i < displayed.length && shown != null && i < shown.length; i++) {
      displayed[i] = shown[i];
    }
    repaint();
  }

  /** Whether the series is drawn. */
  public boolean getDrawPoints(int graph) {
    return displayed[graph];
  }

  /** Shows or hides a series. */
  public void drawLine(int graph, boolean draw) {
    displayed[graph] = draw;
    repaint();
  }

  public void setLegendRenderMode(int mode) {
    legendRenderMode = mode;
  }

  /** A legend of the series, in which they can be shown or hidden. */
  public JPanel activeLegend(String[] names) {
    return activeLegend(names, null, null, new FlowLayout(FlowLayout.LEFT, 5, 0));
  }

  public JPanel activeLegend(String[] names, boolean[] shown) {
    return activeLegend(names, shown, null, new FlowLayout(FlowLayout.LEFT, 5, 0));
  }

  /**
   * A legend of the series with the given names: a check box in the series' colour for each,
   * or a table, after setLegendRenderMode(LEGEND_TABLE). The listener hears of each change.
   */
  public JPanel activeLegend(String[] names, boolean[] shown, final LegendListener listener,
      FlowLayout layout) {
    if (shown != null) {
      setDisplayedGraphs(shown);
    }
    if (legendRenderMode == LEGEND_TABLE) {
      return new ProgressGraphLegend(this, listener, names);
    }
    JPanel legend = new JPanel(layout);
    for (int i = 0; i < names.length && i < data.length; i++) {
      final int graph = i;
      final JCheckBox box = new JCheckBox(names[i], displayed[i]);
      box.setForeground(getColor(i));
      box.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          drawLine(graph, box.isSelected());
          if (listener != null) {
            listener.legendStateChanged();
          }
        }
      });
      legend.add(box);
    }
    return legend;
  }

  // ---------------------------------------------------------------- popup

  /** Shows the popup menu of the graph. */
  public void popup(MouseEvent event) {
    JPopupMenu menu = new JPopupMenu();
    addExtraPopup(menu, event);
    if (menu.getComponentCount() > 0) {
      menu.addSeparator();
    }
    addSavePopup(menu);
    PopupUtil.show(menu, this, event.getX(), event.getY());
  }

  /** Adds the graph's own items to its popup menu. */
  public void addExtraPopup(JPopupMenu menu, MouseEvent event) {
    addChangeColorPopup(menu);
    JMenuItem reset = new JMenuItem(GuiConstants.get("original.size"));
    reset.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        selection = null;
        adjustLimits();
        repaint();
      }
    });
    menu.add(reset);
  }

  /** Adds a Color menu with an item for each series, which lets the user choose its colour. */
  public void addChangeColorPopup(JPopupMenu menu) {
    javax.swing.JMenu colors = new javax.swing.JMenu(GuiConstants.get("color"));
    for (int i = 0; i < data.length; i++) {
      final int graph = i;
      JMenuItem item = new JMenuItem(String.valueOf(i + 1));
      item.setForeground(getColor(i));
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Color color = javax.swing.JColorChooser.showDialog(ProgressGraph.this,
              GuiConstants.get("color"), getColor(graph));
          if (color != null) {
            setColor(graph, color);
            repaint();
          }
        }
      });
      colors.add(item);
    }
    if (changeColorMenuItems != null && !changeColorMenuItems.isEmpty()) {
      colors.addSeparator();
      for (Enumeration e = changeColorMenuItems.keys(); e.hasMoreElements(); ) {
        JMenuItem item = (JMenuItem)e.nextElement();
        final Runnable action = (Runnable)changeColorMenuItems.get(item);
        JMenuItem copy = new JMenuItem(item.getText());
        copy.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            action.run();
          }
        });
        colors.add(copy);
      }
    }
    menu.add(colors);
  }

  /** Adds an item that saves the graph as an image. */
  public void addSavePopup(JPopupMenu menu) {
    addSavePopup(menu, this);
  }

  /** Adds an item that saves the given component (such as the graph with its legend) as an image. */
  public void addSavePopup(JPopupMenu menu, final java.awt.Component target) {
    JMenuItem save = new JMenuItem(GuiConstants.get("save.graph"));
    save.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          ImageUtil.saveGIF(target);
        } catch (java.awt.AWTException ex) {
          AppLogger.logException(ex);
        } catch (IOException ex) {
          AppLogger.showMessage(GuiConstants.get("cannot.save.to.file"));
          AppLogger.logException(ex);
        }
      }
    });
    menu.add(save);
  }

  // ---------------------------------------------------------------- painting

  protected void paintComponent(Graphics g0) {
    super.paintComponent(g0);
    Graphics2D g = (Graphics2D)g0.create();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        drawAwtLines ? RenderingHints.VALUE_ANTIALIAS_OFF : RenderingHints.VALUE_ANTIALIAS_ON);
    int w = getGraphWidth();
    int h = getGraphHeight();
    if (marginColor != null) {
      g.setColor(marginColor);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(getBackground());
      g.fillRect(MARGIN_LEFT, MARGIN_TOP, w, h);
    }
    paintAxes(g, w, h);
    Vector[] series;
    synchronized (this) {
      series = new Vector[data.length];
      for (int i = 0; i < data.length; i++) {
        series[i] = new Vector(data[i]);
      }
    }
    Rectangle clip = new Rectangle(MARGIN_LEFT, MARGIN_TOP, w + 1, h + 1);
    Graphics2D gc = (Graphics2D)g.create();
    gc.clip(clip);
    for (int i = 0; i < series.length; i++) {
      if (displayed[i]) {
        paintSeries(gc, series[i], getColor(i), customShape[i]);
      }
    }
    gc.dispose();
    if (selection != null) {
      g.setColor(highlightSelection ? new Color(255, 200, 0, 96) : new Color(0, 0, 255, 48));
      g.fillRect(selection.x, selection.y, selection.width, selection.height);
      g.setColor(Color.BLUE);
      g.drawRect(selection.x, selection.y, selection.width, selection.height);
    }
    if (mousePosition != null && graphScales != null && clip.contains(mousePosition)) {
      paintScales(g);
    }
    g.dispose();
  }

  private void paintSeries(Graphics2D g, Vector points, Color color, ProgressGraphPointShape shape) {
    g.setColor(color);
    Stroke old = g.getStroke();
    if (thickLine && !drawAwtLines) {
      g.setStroke(new BasicStroke(2f));
    }
    int lastX = 0;
    int lastY = 0;
    boolean first = true;
    int baseY = toPixelY(minY);
    for (Object obj : points) {
      GraphPoint p = (GraphPoint)obj;
      int x = toPixelX(p.x);
      int y = toPixelY(p.y);
      if (!first && drawLines) {
        if (fillGraphAreas) {
          g.fillPolygon(new int[] {lastX, x, x, lastX}, new int[] {lastY, y, baseY, baseY}, 4);
        } else {
          g.drawLine(lastX, lastY, x, y);
        }
      }
      if (drawDots) {
        if (shape != null) {
          shape.draw(g, x, y);
        } else {
          g.fillRect(x - DOT_SIZE / 2, y - DOT_SIZE / 2, DOT_SIZE, DOT_SIZE);
        }
      }
      lastX = x;
      lastY = y;
      first = false;
    }
    g.setStroke(old);
  }

  private void paintAxes(Graphics2D g, int w, int h) {
    DecimalFormat format = new DecimalFormat(NL_NUMBER_FORMAT);
    FontMetrics fm = g.getFontMetrics();
    Stroke gridStroke = dashedGrid
        ? new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] {2f, 2f}, 0f)
        : new BasicStroke(1f);
    g.setColor(Color.BLACK);
    g.drawRect(MARGIN_LEFT, MARGIN_TOP, w, h);
    for (int i = 0; i <= TICKS; i++) {
      int py = MARGIN_TOP + h - i * h / TICKS;
      String label = format.format(getYValue(py));
      int tx = rightTicks ? MARGIN_LEFT + w + 2 : MARGIN_LEFT - fm.stringWidth(label) - 4;
      g.setColor(Color.BLACK);
      g.drawString(label, Math.max(0, tx), py + fm.getAscent() / 2);
      if (showGrid && i > 0 && i < TICKS) {
        Stroke old = g.getStroke();
        g.setStroke(gridStroke);
        g.setColor(gridColor);
        g.drawLine(MARGIN_LEFT, py, MARGIN_LEFT + w, py);
        g.setStroke(old);
      }
      int px = MARGIN_LEFT + i * w / TICKS;
      String xl = format.format(getXValue(px));
      g.setColor(Color.BLACK);
      g.drawString(xl, px - fm.stringWidth(xl) / 2, MARGIN_TOP + h + fm.getHeight());
      if ((showGrid || showVerticalGrid) && i > 0 && i < TICKS) {
        Stroke old = g.getStroke();
        g.setStroke(gridStroke);
        g.setColor(gridColor);
        g.drawLine(px, MARGIN_TOP, px, MARGIN_TOP + h);
        g.setStroke(old);
      }
    }
    g.setColor(Color.BLACK);
    g.drawString(xLabel, MARGIN_LEFT + (w - fm.stringWidth(xLabel)) / 2, MARGIN_TOP + h + 2 * fm.getHeight());
    if (verticalYLabel) {
      AffineTransform at = g.getTransform();
      g.rotate(-Math.PI / 2);
      g.drawString(yLabel, -(MARGIN_TOP + (h + fm.stringWidth(yLabel)) / 2), fm.getAscent());
      g.setTransform(at);
    } else {
      g.drawString(yLabel, 2, MARGIN_TOP - 5);
    }
    if (title != null) {
      g.drawString(title, MARGIN_LEFT + (w - fm.stringWidth(title)) / 2, fm.getAscent());
    }
  }

  private void paintScales(Graphics2D g) {
    DecimalFormat format = new DecimalFormat(NL_NUMBER_FORMAT);
    double percent = getYValue(mousePosition.y);
    int y = mousePosition.y + 15;
    g.setColor(Color.BLACK);
    for (int i = 0; i < graphScales.length; i++) {
      GraphScale scale = graphScales[i];
      g.drawString(format.format(scale.toUnits(percent)) + " " + scale.getUnits(), mousePosition.x + 10, y);
      y += g.getFontMetrics().getHeight();
    }
  }

  /**
   * A legend layout that puts the entries in rows as wide as the graph, so that a legend of
   * many series wraps instead of growing wider than the graph.
   */
  public class ConfigurableLegendLayout extends FlowLayout {
    public ConfigurableLegendLayout() {
      super(FlowLayout.LEFT, 5, 0);
    }

    public java.awt.Dimension preferredLayoutSize(java.awt.Container target) {
      synchronized (target.getTreeLock()) {
        int maxWidth = Math.max(getWidth(), 100);
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        for (java.awt.Component c : target.getComponents()) {
          if (!c.isVisible()) {
            continue;
          }
          java.awt.Dimension d = c.getPreferredSize();
          if (x > 0 && x + d.width > maxWidth) {
            height += rowHeight + getVgap();
            x = 0;
            rowHeight = 0;
          }
          x += d.width + getHgap();
          rowHeight = Math.max(rowHeight, d.height);
        }
        java.awt.Insets insets = target.getInsets();
        return new java.awt.Dimension(maxWidth + insets.left + insets.right,
            height + rowHeight + insets.top + insets.bottom);
      }
    }
  }
}
