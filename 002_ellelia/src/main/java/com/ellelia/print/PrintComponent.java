/*
 * Supplies the page count and page drawing that PrintUtil.print calls after translating to the
 * imageable area and drawing the header. The component is scaled by one factor for both, and each
 * page shows the next band of its scaled height.
 */
package com.ellelia.print;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

/**
 * Prints a component as it shows, scaled down to the page width and cut into as many pages as
 * its height needs.
 */
public class PrintComponent extends PrintUtil {
  protected final Component component;

  public PrintComponent(Component component) {
    this.component = component;
  }

  /**
   * Never enlarges: a component 1000 wide on a 500-wide imageable area gives 0.5, one 300 wide
   * gives 1.0, and a zero width gives 1.0 to avoid dividing by zero.
   */
  private double getScale(PageFormat format) {
    Dimension size = component.getSize();
    return (size.width <= 0) ? 1.0 : Math.min(1.0, format.getImageableWidth() / size.width);
  }

  private double getPageHeight(PageFormat format) {
    return format.getImageableHeight() - 30;
  }

  /**
   * Divides the scaled height by the page body height and rounds up, at least one page; height
   * 2000 at scale 0.5 with a body of 700 gives ceil(1.43) = 2.
   */
  protected int getNumberOfPages(PageFormat format) {
    double height = component.getSize().height * getScale(format);
    return Math.max(1, (int)Math.ceil(height / getPageHeight(format)));
  }

  /**
   * Works on a copy of the graphics so the clip, translation and scale do not leak back to the
   * caller; the translation happens before scaling, so the shift of pageIndex times pageHeight is
   * in page points, matching the scaled height used for the count.
   */
  protected void printPage(Graphics2D g, PageFormat format, int pageIndex, int top) {
    double scale = getScale(format);
    double pageHeight = getPageHeight(format);
    Graphics2D g2 = (Graphics2D)g.create();
    g2.clipRect(0, top, (int)format.getImageableWidth(), (int)pageHeight);
    g2.translate(0, top - pageIndex * pageHeight);
    g2.scale(scale, scale);
    component.printAll(g2);
    g2.dispose();
  }
}
