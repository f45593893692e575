package com.ellelia.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Helpers for icons: blank and arrow icons drawn in code, menu badges, and the icon names of
 * classes.
 */
public final class IconUtil {
  // NON-NLS-START
  private static final String NL_DEFAULT_ICON = "default";
  // NON-NLS-END
  private static final int BADGE_SIZE = 6;

  private IconUtil() {
  }

  /** A transparent square icon, for lining up menu items that have no icon. */
  public static Icon emptySquare(final int size) {
    return new Icon() {
      public void paintIcon(Component c, Graphics g, int x, int y) {
      }

      public int getIconWidth() {
        return size;
      }

      public int getIconHeight() {
        return size;
      }
    };
  }

  /** A square icon with a small arrow pointing down, of the given size and arrow size. */
  public static Icon arrow(final int size, final int arrowSize) {
    return new Icon() {
      public void paintIcon(Component c, Graphics g, int x, int y) {
        int cx = x + size / 2;
        int cy = y + (size - arrowSize) / 2;
        Polygon p = new Polygon();
        p.addPoint(cx - arrowSize, cy);
        p.addPoint(cx + arrowSize, cy);
        p.addPoint(cx, cy + arrowSize);
        g.setColor((c != null && !c.isEnabled()) ? java.awt.Color.GRAY : java.awt.Color.BLACK);
        g.fillPolygon(p);
      }

      public int getIconWidth() {
        return size;
      }

      public int getIconHeight() {
        return size;
      }
    };
  }

  /** The icon with a small arrow in its lower right corner, for items that open a menu. */
  public static ImageIcon addMenuBadge(ImageIcon icon) {
    int w = icon.getIconWidth();
    int h = icon.getIconHeight();
    BufferedImage image = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_ARGB);
    Graphics g = image.getGraphics();
    g.drawImage(icon.getImage(), 0, 0, null);
    Polygon p = new Polygon();
    p.addPoint(w - BADGE_SIZE, h - BADGE_SIZE / 2);
    p.addPoint(w, h - BADGE_SIZE / 2);
    p.addPoint(w - BADGE_SIZE / 2, h);
    g.setColor(java.awt.Color.BLACK);
    g.fillPolygon(p);
    g.dispose();
    return new ImageIcon(image);
  }

  /** The name of the icon of a class: its simple name, or a default for none. */
  public static String getDefaultIconName(Class cl) {
    if (cl == null) {
      return NL_DEFAULT_ICON;
    }
    String name = cl.getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }
}
