package com.ellelia.swing;

import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.PopupUtil;
import com.ellelia.util.AppLogger;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Gives text components a popup menu with Cut, Copy, Paste, Delete and Select all. The menu
 * items that change the text wait for the focus when the component does not have it.
 */
public final class ClipboardUtil {
  /** Stands in for the system clipboard where there is none (headless). */
  private static Clipboard localClipboard;

  private ClipboardUtil() {
  }

  private static synchronized Clipboard getClipboard() {
    if (!java.awt.GraphicsEnvironment.isHeadless()) {
      return Toolkit.getDefaultToolkit().getSystemClipboard();
    }
    if (localClipboard == null) {
      localClipboard = new Clipboard(ClipboardUtil.class.getName());
    }
    return localClipboard;
  }

  /** Adds the clipboard popup menu to a text component. */
  public static void addMenu(JTextComponent text) {
    addMenu(null, text);
  }

  /**
   * Adds a popup menu to a text component: the factory's menu (if any), then the clipboard
   * items.
   */
  public static void addMenu(final PopupMenuFactory factory, final JTextComponent text) {
    text.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        maybeShow(e);
      }

      public void mouseReleased(MouseEvent e) {
        maybeShow(e);
      }

      private void maybeShow(MouseEvent e) {
        if (!e.isPopupTrigger() || !text.isEnabled()) {
          return;
        }
        JPopupMenu menu = (factory == null) ? null : factory.createPopupMenu();
        if (menu == null) {
          menu = createPopupMenu(text);
        } else {
          if (menu.getComponentCount() > 0) {
            menu.addSeparator();
          }
          addItems(menu, text);
        }
        if (menu != null) {
          PopupUtil.show(menu, text, e.getX(), e.getY());
        }
      }
    });
  }

  /** Creates the clipboard popup menu of a text component. */
  public static JPopupMenu createPopupMenu(JTextComponent text) {
    JPopupMenu menu = new JPopupMenu();
    addItems(menu, text);
    return menu;
  }

  private static void addItems(JPopupMenu menu, JTextComponent text) {
    Clipboard clipboard = getClipboard();
    String selected = text.getSelectedText();
    boolean editable = text.isEditable() && text.isEnabled();

    JMenuItem cut = new JMenuItem(GuiConstants.get("cut"));
    cut.setEnabled(editable && selected != null);
    if (selected != null) {
      cut.addActionListener(new ClipboardUtil$2(text, selected, clipboard));
    }
    menu.add(cut);

    JMenuItem copy = new JMenuItem(GuiConstants.get("copy"));
    copy.setEnabled(selected != null);
    if (selected != null) {
      copy.addActionListener(new ClipboardUtil$3(text, selected, clipboard));
    }
    menu.add(copy);

    String pasteString = getClipboardString(clipboard);
    JMenuItem paste = new JMenuItem(GuiConstants.get("paste"));
    paste.setEnabled(editable && pasteString != null);
    if (pasteString != null) {
      paste.addActionListener(new ClipboardUtil$4(text, pasteString));
    }
    menu.add(paste);

    JMenuItem delete = new JMenuItem(GuiConstants.get("delete"));
    delete.setEnabled(editable && selected != null);
    delete.addActionListener(new ClipboardUtil$5(text));
    menu.add(delete);

    menu.addSeparator();
    JMenuItem selectAll = new JMenuItem(GuiConstants.get("select.all"));
    selectAll.setEnabled(text.getDocument().getLength() > 0);
    selectAll.addActionListener(e -> {
      text.requestFocusInWindow();
      text.selectAll();
    });
    menu.add(selectAll);
  }

  /** The text on the clipboard, or null when it holds none. */
  private static String getClipboardString(Clipboard clipboard) {
    try {
      Transferable contents = clipboard.getContents(null);
      if (contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
        return (String)contents.getTransferData(DataFlavor.stringFlavor);
      }
    } catch (UnsupportedFlavorException e) {
      AppLogger.logException(e);
    } catch (IOException e) {
      AppLogger.logException(e);
    } catch (IllegalStateException e) {
      // The clipboard is busy; nothing to paste now.
    }
    return null;
  }
}
