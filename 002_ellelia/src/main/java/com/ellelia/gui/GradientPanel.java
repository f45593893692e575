package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.app.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel that paints a gradient background, in the colours of the GUI preferences, when those
 * ask for gradient backgrounds. Otherwise it is a plain panel. While gradients are on, panels,
 * labels, check boxes and radio buttons added to it (and to the panels inside it) are made
 * transparent so that the gradient shows through; GradientListenerExcluder components, and
 * other gradient panels, are left alone.
 */
public class GradientPanel extends JPanel implements ContainerListener {
  private boolean gradient = true;
  /** The gradient orientation, or -1 for the one in the GUI preferences. */
  private int orientation = -1;

  public GradientPanel() {
    super();
    addContainerListener(this);
  }

  public GradientPanel(boolean gradient) {
    super();
    this.gradient = gradient;
    addContainerListener(this);
  }

  public GradientPanel(LayoutManager layout) {
    super(layout);
    addContainerListener(this);
  }

  public GradientPanel(LayoutManager layout, boolean gradient) {
    super(layout);
    this.gradient = gradient;
    addContainerListener(this);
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

  /** Makes an added component transparent when gradients are on. */
  public void componentAdded(ContainerEvent e) {
    Component child = e.getChild();
    GUIPreferences prefs = getGUIPreferences();
    if (!gradient || prefs == null || !prefs.useGradientBackgrounds()) {
      return;
    }
    makeTransparent(child);
  }

  public void componentRemoved(ContainerEvent e) {
    Component child = e.getChild();
    if (child instanceof JPanel && !(child instanceof GradientPanel)) {
      ((Container)child).removeContainerListener(this);
    }
  }

  private void makeTransparent(Component c) {
    if (c instanceof GradientListenerExcluder || c instanceof GradientPanel) {
      return;
    }
    if (c instanceof JPanel) {
      JPanel panel = (JPanel)c;
      panel.setOpaque(false);
      panel.addContainerListener(this);
      for (Component child : panel.getComponents()) {
        makeTransparent(child);
      }
    } else if (c instanceof JLabel || (c instanceof AbstractButton && !(c instanceof JButton))) {
      ((javax.swing.JComponent)c).setOpaque(false);
    }
  }
}
