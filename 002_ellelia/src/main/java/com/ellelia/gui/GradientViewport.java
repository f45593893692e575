package com.ellelia.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JComponent;
import javax.swing.JViewport;

/**
 * A viewport that paints the gradient of the GUI preferences behind its view, which is made
 * transparent, when gradient trees are on.
 */
public class GradientViewport extends JViewport {
  public GradientViewport(Component view) {
    setView(view);
    GUIPreferences prefs = GradientPanel.getGUIPreferences();
    if (prefs != null && prefs.useGradientTrees() && view instanceof JComponent) {
      ((JComponent)view).setOpaque(false);
    }
  }

  protected void paintComponent(Graphics g) {
    GUIPreferences prefs = GradientPanel.getGUIPreferences();
    Paint paint = (prefs != null && prefs.useGradientTrees())
        ? GradientPanel.getGradientPaint(getWidth(), getHeight()) : null;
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
