/*
 * A JButton with a small down arrow beside its text that opens a popup menu of named actions. A
 * press within 16 pixels of the right edge toggles the menu through processDropDownEvent and
 * showMenu. Any other press closes an open menu or, if none is open, goes to normal button
 * handling. A popup listener keeps isMenuVisible in step with the menu, and each added
 * NamedActionListener becomes one menu item.
 */
package com.ellelia.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class DropDownButton extends JButton {
  private static final String NL_DO_NOT_CANCEL_POPUP = "doNotCancelPopup";
  private static final int ICON_SIZE = 19;

  protected JPopupMenu menu;
  /**
   * Set and cleared only by the popup listener below; the mouse handlers read it to decide whether
   * to close the menu or open it.
   */
  private boolean isMenuVisible = false;

  public DropDownButton(String text) {
    super(text);
    setRequestFocusEnabled(false);
    setFocusable(false);
    setIcon(createArrowIcon());
    setCustomMargin();
    setHorizontalTextPosition(LEFT);
    setIconTextGap(8);
    menu = new JPopupMenu();
    menu.addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        isMenuVisible = true;
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        isMenuVisible = false;
      }

      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });
    // Copies the doNotCancelPopup marker that JComboBox uses. Swing's popup handling checks this
    // marker so that a press on this button does not close an open popup first; the press then
    // reaches processMouseEvent, which closes the menu itself.
    putClientProperty(NL_DO_NOT_CANCEL_POPUP, new JComboBox().getClientProperty(NL_DO_NOT_CANCEL_POPUP));
  }

  /**
   * Takes 2 pixels off the current top and bottom margins and sets the right margin to 4.
   */
  protected void setCustomMargin() {
    setMargin(new Insets(getMargin().top - 2,
            getMargin().left, getMargin().bottom - 2, 4));
  }

  /**
   * Paints a 6x19 transparent image with a black triangle over rows 9 to 12 that points down, so
   * the arrow sits near the vertical middle of the text.
   */
  private Icon createArrowIcon() {
    Image image = new BufferedImage(6, ICON_SIZE,
            BufferedImage.TYPE_4BYTE_ABGR);
    Graphics g = image.getGraphics();
    g.setColor(Color.BLACK);
    int[] xPoints = new int[]{0, 6, 3};
    int[] yPoints = new int[]{9, 9, 12};
    g.fillPolygon(xPoints, yPoints, 3);
    return new ImageIcon(image);
  }

  protected void processMouseEvent(MouseEvent e) {
    // Example: on a 100-pixel-wide button, a press at x=90 gives 10 < 16 and toggles the menu,
    // while a press at x=50 does not.
    boolean inHorizontalBoundary = getWidth() - e.getPoint().x < 16;
    if (inHorizontalBoundary && e.getID() == MouseEvent.MOUSE_PRESSED) {
      processDropDownEvent(e);
    } else if (isMenuVisible && e.getID() == MouseEvent.MOUSE_PRESSED) {
      menu.setVisible(false);
    } else {
      super.processMouseEvent(e);
    }
  }

  protected void processDropDownEvent(MouseEvent e) {
    if (isMenuVisible) {
      menu.setVisible(false);
    } else {
      if (isEnabled()) {
        Component c = (Component) e.getSource();
        // Example: a button at x=40 in its parent gives x=-35, so the menu starts 5 pixels in from
        // the parent's left edge. With a 1080-pixel screen, the button at screen y=900 and a
        // 200-pixel menu, 900+200+50 > 1080, so the menu opens above the button instead of below
        // it.
        int x = -c.getLocation().x + 5;
        int y = c.getHeight();
        Dimension screenSize = menu.getToolkit().getScreenSize();
        if (c.getLocationOnScreen().y + menu.getPreferredSize().height + 50 > screenSize.height) {
          y = -menu.getPreferredSize().height;
        }
        showMenu(c, x, y);
      }
    }
  }

  protected void showMenu(Component c, int x, int y) {
    menu.show(c, x, y);
  }

  public void addNamedActionListener(NamedActionListener listener) {
    JMenuItem item = new JMenuItem(listener.getName());
    item.addActionListener(listener);
    menu.add(item);
  }

  /**
   * A null vector does nothing. Elements that are not NamedActionListener are skipped, and the
   * rest become menu items in vector order.
   */
  public void addNamedActionListeners(Vector listeners) {
    if (listeners != null) {
      for (Object listener : listeners) {
        if (listener instanceof NamedActionListener) {
          addNamedActionListener((NamedActionListener) listener);
        }
      }
    }
  }
}
