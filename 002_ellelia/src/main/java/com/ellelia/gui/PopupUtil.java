package com.ellelia.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Shows popup menus so that they stay on the screen.
 */
public final class PopupUtil {
  private PopupUtil() {
  }

  /** Shows the menu at x, y of the invoker, moved so that it stays on the screen. */
  public static void show(JPopupMenu menu, Component invoker, int x, int y) {
    show(menu, invoker, x, y, true, false);
  }

  /**
   * Shows the menu at x, y of the invoker.
   *
   * @param keepOnScreen whether the menu is moved so that all of it is on the screen
   * @param selectFirst whether the first item is selected, for use with the keyboard
   */
  public static void show(JPopupMenu menu, Component invoker, int x, int y,
      boolean keepOnScreen, boolean selectFirst) {
    if (menu == null || invoker == null || !invoker.isShowing()) {
      return;
    }
    if (keepOnScreen) {
      Point p = new Point(x, y);
      SwingUtilities.convertPointToScreen(p, invoker);
      Dimension size = menu.getPreferredSize();
      Rectangle screen = getScreenBounds(invoker);
      if (p.x + size.width > screen.x + screen.width) {
        p.x = screen.x + screen.width - size.width;
      }
      if (p.y + size.height > screen.y + screen.height) {
        p.y = screen.y + screen.height - size.height;
      }
      p.x = Math.max(p.x, screen.x);
      p.y = Math.max(p.y, screen.y);
      SwingUtilities.convertPointFromScreen(p, invoker);
      x = p.x;
      y = p.y;
    }
    menu.show(invoker, x, y);
    if (selectFirst && menu.getComponentCount() > 0) {
      menu.getSelectionModel().setSelectedIndex(0);
    }
  }

  private static Rectangle getScreenBounds(Component c) {
    GraphicsConfiguration gc = c.getGraphicsConfiguration();
    if (gc == null) {
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      return new Rectangle(0, 0, d.width, d.height);
    }
    Rectangle bounds = gc.getBounds();
    Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
    return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
        bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
  }
}
