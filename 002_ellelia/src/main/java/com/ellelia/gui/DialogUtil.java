package com.ellelia.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Helpers for dialogs.
 */
public final class DialogUtil {
  private DialogUtil() {
  }

  /**
   * Centres a window over a parent component, or over the screen when the parent is null or not
   * showing, and keeps it on the screen.
   */
  public static void centerDialog(Component parent, Window dialog) {
    if (dialog == null) {
      return;
    }
    Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    Rectangle bounds;
    if (parent != null && parent.isShowing()) {
      bounds = new Rectangle(parent.getLocationOnScreen(), parent.getSize());
    } else {
      bounds = screen;
    }
    Dimension size = dialog.getSize();
    int x = bounds.x + (bounds.width - size.width) / 2;
    int y = bounds.y + (bounds.height - size.height) / 2;
    x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.width));
    y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.height));
    dialog.setLocation(x, y);
  }
}
