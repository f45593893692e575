/*
 * Applies a user-chosen font to every component of the console and of the windows it owns, and
 * keeps applying it as the interface changes. setNewFont stores the font, attaches listeners to
 * the console's container tree and to the console window, then sets the font recursively. The
 * container listeners reapply the font when children are added and detach themselves when children
 * are removed. The window listener picks up showing owned windows when a window is deactivated,
 * and tears down its listeners on close. The tables cl and wl map each watched container or window
 * to its listener, so none is attached twice.
 */
package com.ellelia.fontchooser;

import com.ellelia.app.App;
import com.ellelia.gui.Console;
import com.ellelia.gui.GuiConstants;
import com.ellelia.plugin.PlugIn;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTree;

public final class FontChooserPlugIn extends PlugIn {

  /**
   * Written as the first byte by writeExternal; readExternal accepts only 1.
   */
  private static final int version = 1;

  protected Console console;
  protected Action FontChooserAction;

  protected Font font = null;
  protected Hashtable wl = new Hashtable(), cl = new Hashtable();
  protected SystemFonts systemFonts;
  protected JMenu fontMenu;
  /**
   * Assigned in the constructor, so getPlugIn returns the most recently constructed instance.
   */
  private static FontChooserPlugIn theFontChooserPlugIn;

  public FontChooserPlugIn () {
    hasConfig = true;
    theFontChooserPlugIn = this;
    systemFonts = new com.ellelia.fontchooser.SystemFonts();
  }

  public Font getNewFont () {
    return font;
  }

  void setNewFont (Font f) {
    font = f;
    // The console comes from App when connect has not supplied one; if it is still null, the font
    // is only stored until connect runs.
    if (console == null)
      console = App.getApp().getConsole();
    if (console != null) {
      initContainerListeners(console);
      initWindowListeners(console);
      changeFont(console);
    }
  }

  void initContainerListeners (Container container) {
    // An entry in cl marks a container as already watched, which also stops the recursion from
    // revisiting a subtree.
    if (cl.get(container) != null) return;
    ContainerListener containerListener = new ContainerAdapter() {
      public void componentAdded (ContainerEvent e) {
        Container c = e.getContainer();
        // The font is reapplied to the whole parent container, which covers the new child and its
        // descendants.
        if (font != null && c != null) changeFont(c);
      }
      public void componentRemoved (ContainerEvent e) {
        Component c = e.getChild();
        if (c instanceof Container)
          destroyContainerListeners((Container)c);
      }
    };
    container.addContainerListener(containerListener);
    cl.put(container, containerListener);
    Component[] component = container.getComponents();
    for (int i = 0; i < component.length; i++)
      if (component[i] instanceof Container)
        initContainerListeners((Container)component[i]);
  }

  void destroyContainerListeners (Container container) {
    // For a container that is not in cl the lookup yields null, and AWT ignores a null listener
    // here.
    container.removeContainerListener(
        (ContainerListener)cl.get(container));
    cl.remove(container);
    Component[] component = container.getComponents();
    for (int i = 0; i < component.length; i++)
      if (component[i] instanceof Container)
        destroyContainerListeners((Container)component[i]);
  }

  void initWindowListeners (Window window) {
    if (wl.get(window) != null) return;
    WindowListener windowListener = new WindowAdapter() {
      public void windowDeactivated (WindowEvent e) {
        // This walks the console's owned windows, not the window that fired the event, so dialogs
        // opened from the console get listeners and the font.
        Window[] wnd = console.getOwnedWindows();
        for (int i = 0; i < wnd.length; i++)
          if (wnd[i].isShowing()) {
            initContainerListeners(wnd[i]);
            initWindowListeners(wnd[i]);
            changeFont(wnd[i]);
          }
      }
      public void windowClosed (WindowEvent e) {
        Window wnd = e.getWindow();
        // Removing the listener and its wl entry lets a reopened window be registered again.
        wnd.removeWindowListener(this);
        wl.remove(wnd);
        destroyContainerListeners(wnd);
      }
    };
    window.addWindowListener(windowListener);
    wl.put(window, windowListener);
  }

  void changeFont (Container container) {
    // Only descendants are changed, not the container itself.
    Component[] component = container.getComponents();
    for (int i = 0; i < component.length; i++) {
      component[i].setFont(font);
      component[i].repaint();
      if (component[i] instanceof Container)
          changeFont((Container)component[i]);
      // A menu's items are not among its child components, so each item gets the font directly;
      // getItem is null for entries such as separators.
      if (component[i] instanceof JMenu)
          for (int j = 0; j < ((JMenu)component[i]).getItemCount(); j++)
              if (((JMenu)component[i]).getItem(j) != null)
                  ((JMenu)component[i]).getItem(j).setFont(font);
      if (component[i] instanceof JTree) {
        JTree tree = ((JTree)component[i]);
        tree.updateUI();
        // The row height follows the font, for example a 12-point font gives 16-pixel rows.
        tree.setRowHeight(font.getSize() + 4);
      }
      if (component[i] instanceof JTable) {
        JTable table = ((JTable)component[i]);
        table.updateUI();
        table.setRowHeight(font.getSize() + 4);
      }
    }
  }

  public static FontChooserPlugIn getPlugIn () {
    return theFontChooserPlugIn;
  }

  public void startUp (App app, boolean firstTime) {
    super.startUp(app, firstTime);
    verify1_2();
  }

  /**
   * Checks that the Java platform has the Java 2 font support the chooser needs.
   */
  public void verify1_2 () {
    String v = System.getProperty("java.specification.version", ""); //$NON-NLS-1$ //$NON-NLS-2$
    // "1.1" matches because its third character '1' is below '2'; "1.8" and "11" do not.
    if (v.startsWith("1.") && v.length() > 2 && v.charAt(2) < '2') //$NON-NLS-1$
      com.ellelia.util.AppLogger.firewall("The font chooser needs Java 1.2 or later: " + v); //$NON-NLS-1$
  }

  public void connect (Console console) {
    this.console = console;
    // Applies a font restored by readExternal before a console was connected.
    if (font != null) setNewFont(font);
  }

  public void shutDown (boolean lastTime) {

    if(lastTime) {
      super.shutDown(lastTime);
    }
  }

  public String getPrettyName () {
    return(GuiConstants.get("font.chooser"));
  }

  public int getVersion () {
    return version;
  }

  public void configure () {
    FontChooserDialog fcd =
        new FontChooserDialog( GuiConstants.get( "choose.font"), systemFonts);
    setNewFont(fcd.getResult());
  }

  public void readExternal (SerializationInput in) throws IOException, ClassNotFoundException  {

    // The read order matches writeExternal: version byte, superclass data, then the font.
    int version = in.readByteVersion();
    super.readExternal(in);
    switch (version) {
    case 1:
      font = (Font) in.readObject("font");
      break;

    // Any version other than 1 fails with an IOException.
    default: throw new IOException();
    }
  }

  public void writeExternal (SerializationOutput out) throws IOException {

    out.writeByteVersion(version);
    super.writeExternal(out);
    out.writeObject(font, "font");
  }

}
