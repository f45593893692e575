package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.app.Preferences;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;

import javax.swing.JPanel;

/**
 * A panel that paints a gradient background, in the colours of the GUI preferences, when those
 * ask for gradient backgrounds. Otherwise it is a plain panel.
 */
public class GradientPanel extends JPanel {
  private boolean gradient = true;
  /** The gradient orientation, or -1 for the one in the GUI preferences. */
  private int orientation = -1;

  public GradientPanel() {
    super();
  }

  public GradientPanel(boolean gradient) {
    super();
    this.gradient = gradient;
  }

  public GradientPanel(LayoutManager layout) {
    super(layout);
  }

  public GradientPanel(LayoutManager layout, boolean gradient) {
    super(layout);
    this.gradient = gradient;
  }

  public boolean isGradient() {
    return gradient;
  }

  /** Overrides the orientation of the GUI preferences (GUIPreferences.HORIZONTAL, ...). */
  public void setOrientation(int orientation) {
    this.orientation = orientation;
    repaint();
  }

  public int getOrientation() {
    return orientation;
  }

  public void setGradient(boolean gradient) {
    this.gradient = gradient;
    repaint();
  }

  /** The GUI preferences of the running application, or null. */
  static GUIPreferences getGUIPreferences() {
    App app = App.getApp();
    if (app == null) {
      return null;
    }
    Preferences prefs = app.getPreferences();
    return (prefs == null) ? null : prefs.getGUIPreferences();
  }

  /** The gradient from the GUI preferences for a size, or null when gradients are off. */
  static Paint getGradientPaint(int width, int height) {
    return getGradientPaint(width, height, -1);
  }

  /** The gradient for a size and orientation (-1 for the preferred one), or null. */
  static Paint getGradientPaint(int width, int height, int orientation) {
    GUIPreferences prefs = getGUIPreferences();
    if (prefs == null || !prefs.useGradientBackgrounds()) {
      return null;
    }
    Color start = prefs.getDarkGradientStartColor();
    Color end = prefs.getDarkGradientEndColor();
    switch (orientation >= 0 ? orientation : prefs.getGradientOrientation()) {
    case GUIPreferences.HORIZONTAL:
      return new GradientPaint(0, 0, start, width, 0, end);
    case GUIPreferences.REVERSE_HORIZONTAL:
      return new GradientPaint(width, 0, start, 0, 0, end);
    case GUIPreferences.DIAGONAL:
      return new GradientPaint(0, 0, start, width, height, end);
    default:
      return new GradientPaint(0, 0, start, 0, height, end);
    }
  }

  protected void paintComponent(Graphics g) {
    Paint paint = gradient && isOpaque() ? getGradientPaint(getWidth(), getHeight(), orientation) : null;
    if (paint == null) {
      super.paintComponent(g);
      return;
    }
    Graphics2D g2 = (Graphics2D)g.create();
    g2.setPaint(paint);
    g2.fillRect(0, 0, getWidth(), getHeight());
    g2.dispose();
  }
}
