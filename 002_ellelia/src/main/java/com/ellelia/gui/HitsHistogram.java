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
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * A bar chart of counts over x (such as hits per second): each element of the data is a
 * long[] {x, count}. With an output directory the chart is also saved there as a GIF, named
 * after the y title (or "HitsHistogram" when there is no title).
 */
public class HitsHistogram extends JPanel {
  // NON-NLS-START
  private static final String NL_DEFAULT_NAME = "HitsHistogram";
  private static final String NL_GIF = ".gif";
  // NON-NLS-END
  private static final int MARGIN_LEFT = 60;
  private static final int MARGIN_RIGHT = 20;
  private static final int MARGIN_TOP = 30;
  private static final int MARGIN_BOTTOM = 45;
  private static final Color BAR_COLOR = new Color(70, 110, 180);

  private final Vector data;
  private final String dateFormat;
  private final String xTitle;
  private final String yTitle;
  private final String title;
  private File file;

  /**
   * @param outDir the directory the chart is saved to, or null
   * @param allowAWT whether the chart is shown, with a popup menu
   * @param listener a listener for mouse events on the chart, or null
   * @param dateFormat the format of x values that are times, or null for plain numbers
   */
  public HitsHistogram(File outDir, boolean allowAWT, MouseListener listener, String dateFormat,
      Vector data, String xTitle, String yTitle, String title) {
    this.data = (data == null) ? new Vector() : data;
    this.dateFormat = dateFormat;
    this.xTitle = (xTitle == null) ? "" : xTitle;
    this.yTitle = (yTitle == null) ? "" : yTitle;
    this.title = title;
    setBackground(Color.WHITE);
    setPreferredSize(new Dimension(Math.max(500, this.data.size() * 4 + MARGIN_LEFT + MARGIN_RIGHT), 300));
    if (listener != null) {
      addMouseListener(listener);
    }
    if (allowAWT) {
      addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
          maybePopup(e);
        }

        public void mouseReleased(MouseEvent e) {
          maybePopup(e);
        }

        private void maybePopup(MouseEvent e) {
          if (e.isPopupTrigger()) {
            JPopupMenu menu = new JPopupMenu();
            doSaveGraphPopup(menu);
            PopupUtil.show(menu, HitsHistogram.this, e.getX(), e.getY());
          }
        }
      });
    }
    if (outDir != null) {
      file = new File(outDir, (title == null ? NL_DEFAULT_NAME : this.yTitle) + NL_GIF);
      try {
        ImageUtil.saveAs(file, this);
      } catch (java.awt.AWTException e) {
        AppLogger.logException(e);
      } catch (IOException e) {
        AppLogger.logException(e);
      }
    }
  }

  /** The file the chart was saved to, or null. */
  public File getFile() {
    return file;
  }

  /** Adds an item that saves the chart as an image. */
  public void doSaveGraphPopup(JPopupMenu menu) {
    JMenuItem item = new JMenuItem(GuiConstants.get("save.graph"));
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          ImageUtil.saveGIF(HitsHistogram.this);
        } catch (java.awt.AWTException ex) {
          AppLogger.logException(ex);
        } catch (IOException ex) {
          AppLogger.logException(ex);
        }
      }
    });
    menu.add(item);
  }

  private String formatX(long x) {
    if (dateFormat != null) {
      try {
        return new SimpleDateFormat(dateFormat).format(new Date(x));
      } catch (IllegalArgumentException e) {
        // Not a date pattern: plain numbers.
      }
    }
    return String.valueOf(x);
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    int w = Math.max(1, getWidth() - MARGIN_LEFT - MARGIN_RIGHT);
    int h = Math.max(1, getHeight() - MARGIN_TOP - MARGIN_BOTTOM);
    long top = 1;
    for (Object obj : data) {
      top = Math.max(top, ((long[])obj)[1]);
    }
    FontMetrics fm = g.getFontMetrics();
    g.setColor(Color.BLACK);
    g.drawRect(MARGIN_LEFT, MARGIN_TOP, w, h);
    int n = data.size();
    for (int i = 0; i < n; i++) {
      long[] point = (long[])data.elementAt(i);
      int barHeight = (int)(point[1] * h / top);
      int x0 = MARGIN_LEFT + i * w / n;
      int x1 = MARGIN_LEFT + (i + 1) * w / n;
      g.setColor(BAR_COLOR);
      g.fillRect(x0, MARGIN_TOP + h - barHeight, Math.max(1, x1 - x0 - 1), barHeight);
    }
    g.setColor(Color.BLACK);
    String topLabel = String.valueOf(top);
    g.drawString(topLabel, MARGIN_LEFT - fm.stringWidth(topLabel) - 4, MARGIN_TOP + fm.getAscent());
    if (n > 0) {
      g.drawString(formatX(((long[])data.firstElement())[0]), MARGIN_LEFT, MARGIN_TOP + h + fm.getHeight());
      String last = formatX(((long[])data.lastElement())[0]);
      g.drawString(last, MARGIN_LEFT + w - fm.stringWidth(last), MARGIN_TOP + h + fm.getHeight());
    }
    g.drawString(xTitle, MARGIN_LEFT + (w - fm.stringWidth(xTitle)) / 2, MARGIN_TOP + h + 2 * fm.getHeight());
    g.drawString(yTitle, 2, MARGIN_TOP - 5);
    if (title != null) {
      g.drawString(title, MARGIN_LEFT + (w - fm.stringWidth(title)) / 2, fm.getAscent());
    }
  }
}
