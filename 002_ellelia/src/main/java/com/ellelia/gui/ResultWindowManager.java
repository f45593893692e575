package com.ellelia.gui;

import com.ellelia.app.App;
import com.ellelia.app.AppExitListener;
import com.ellelia.util.AppLogger;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;
import com.ellelia.util.Util;
import com.ellelia.util.VectorUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/** Manages the set of ResultWindows. */
public class ResultWindowManager implements AppExitListener, NamedObjectProvider {
  private Console console;
  private Hashtable<Object, ResultWindow> windows;
  private Vector<ResultWindowListener> resultWindowListeners;

  /**
   * Next z-order value to hand out. Each raise takes the current value and increments it, so the
   * most recently raised window always holds zOrder - 1.
   */
  private int zOrder = 2;

  /** Windows stored so far; each stored window takes the next value, so the latest holds the highest. */
  private int registrations = 0;

  /**
   * Registers with App for exit checks as soon as the manager exists, so every window it holds can
   * block application exit.
   */
  public ResultWindowManager(Console _console) {
    console = _console;
    windows = new Hashtable<Object, ResultWindow>();
    resultWindowListeners = new Vector<ResultWindowListener>();
    App.addAppExitListener(this);
  }

  public void setConsole(Console _console) {
    console = _console;
  }

  @Override
  public void appExiting() {
  }

  @Override
  public boolean isReadyToExit() {
    // Exit is refused as soon as any one window refuses to close. With no windows, exit is
    // allowed.
    for (Iterator<ResultWindow> it = iterator(); it.hasNext();) {
      ResultWindow win = it.next();
      if (!win.isReadyToClose()) {
        return false;
      }
    }
    return true;
  }

  // ======================================================================
  // Result window map
  // ======================================================================

  /** Add a new window, given its identifier/tag. */
  public void addWindow(Object tag, ResultWindow window) {
    // A second window under an equal tag replaces the first. The map is a Hashtable, so a null tag
    // or window throws.
    windows.put(tag, window);
    window.registered = ++registrations;
  }

  /** Get a window, given its identifier/tag. */
  public ResultWindow getWindow(Object id) {
    return windows.get(id);
  }

  /**
   * Get a window, given its owner.
   *
   * @param create
   *          should the window be created, if it doesn't exist?
   */
  public ResultWindow getWindow(ResultWindowUser user, boolean create) {
    Object id = user.getResultWindowID();
    ResultWindow win;

    if (id != null) {
      win = windows.get(id);
    } else {
      win = null;
    }

    // When the user has no ID, the created window is returned but never stored. Each later call
    // with create set therefore builds a new one.
    if (win == null && create) {
      win = user.createResultWindow(console);
      if (win != null && id != null) {
        windows.put(id, win);
        win.registered = ++registrations;
      }
    }

    return win;
  }

  /** Return the number of windows. */
  public int size() {
    return windows.size();
  }

  /** Get an iterator over all of the ResultWindows. */
  public Iterator<ResultWindow> iterator() {
    return windows.values().iterator();
  }

  /* package */void delete(ResultWindow node) {
    delete(node, true);
  }

  /* package */void delete(ResultWindow node, boolean complainIfNotFound) {
    // The console is switched to the top remaining window before removal, so it never keeps
    // showing the deleted one. If no other window exists, showResults receives null.
    if (console != null && matches(console.getResultWindow(), node)) {
      console.showResults(top(node));
    }

    // Matching goes through matches(), so a wrapper can delete the window it wraps. Only the first
    // match is removed.
    for (Iterator<ResultWindow> it = windows.values().iterator(); it.hasNext();) {
      ResultWindow win = it.next();
      if (matches(win, node)) {
        // Listeners see the window while it is still in the map.
        for (Iterator<ResultWindowListener> pit = resultWindowListeners.iterator(); pit.hasNext();) {
          ResultWindowListener listener = pit.next();
          listener.windowClosing(win);
        }
        it.remove();
        return;
      }
    }

    if (complainIfNotFound) {
      AppLogger.firewall("Unable to delete: " + Util.debug(node));
    }
  }

  /** Raise a window to the top of the window order. */
  public void raise(ResultWindow win) {
    // A window that already holds the newest value is left alone, so repeated raises do not use up
    // values. For example, with the counter at 3, a window at 2 stays at 2.
    if (win.zOrder != zOrder - 1) {
      win.zOrder = zOrder;
      zOrder++;
    }
  }

  /** Return the top window, excluding the given one. */
  public ResultWindow top(ResultWindow exclude) {
    ResultWindow top = null;
    // Any window with a zOrder of 0 or more beats the start value. On ties, the window met first
    // in hash order wins.
    int last = -1;
    for (Iterator<ResultWindow> it = windows.values().iterator(); it.hasNext();) {
      ResultWindow win = it.next();
      if (exclude != null && matches(win, exclude)) {
        continue;
      }
      if (win.zOrder > last) {
        last = win.zOrder;
        top = win;
      }
    }
    return top;
  }

  /** Given a window, return its identifier/tag. */
  public Object getID(ResultWindow window) {
    for (Iterator<Map.Entry<Object, ResultWindow>> it = windows.entrySet().iterator(); it.hasNext();) {
      Map.Entry<Object, ResultWindow> entry = it.next();
      ResultWindow win = entry.getValue();
      // This compares by identity, not matches(), so a wrapper finds no ID and the result is null.
      if (win == window) {
        return entry.getKey();
      }
    }
    return null; // unusual
  }

  /** Return an iterator over the windows in zOrder. */
  public Iterator<ResultWindow> sorted() {
    Vector<ResultWindow> results = new Vector<ResultWindow>();
    for (Iterator<ResultWindow> it = iterator(); it.hasNext();) {
      results.add(it.next());
    }
    // Sorts in descending order, so the highest (most recently raised) window comes first. The
    // copy keeps the map's order untouched.
    VectorUtil.sort(results, new Sorter<ResultWindow>() {
      @Override
      public int compare(ResultWindow a, ResultWindow b) {
        int zOrderA = a.zOrder;
        int zOrderB = b.zOrder;
        return zOrderB - zOrderA;
      }
    });

    return results.iterator();
  }

  @Override
  public Iterator<ResultWindow> getNamedObjects() {
    return windows.values().iterator();
  }

  // ======================================================================
  // Implementation
  // ======================================================================

  /**
   * Check if two /possibly wrapped/ windows are the same.
   * <P>
   * For example, passing in a ScriptTool and a TestResultWindow would return true.
   */
  public static boolean matches(ResultWindow a, ResultWindow b) {
    // are they the same window, or are they listeners on the same window?
    if (a == b) {
      return true;
    }

    // Each side's provider chain is unwrapped one level at a time, and every level is compared
    // against the whole of the other side.
    if (a instanceof ResultWindowProvider) {
      ResultWindow rw = a;
      while (rw instanceof ResultWindowProvider) {
        rw = ((ResultWindowProvider) rw).getResultWindow();
        if (matches(rw, b)) {
          return true;
        }
      }
    }

    if (b instanceof ResultWindowProvider) {
      ResultWindow rw = b;
      while (rw instanceof ResultWindowProvider) {
        rw = ((ResultWindowProvider) rw).getResultWindow();
        if (matches(a, rw)) {
          return true;
        }
      }
    }

    return false;
  }

  // ======================================================================
  // Listeners
  // ======================================================================

  public void addResultWindowListener(ResultWindowListener listener) {
    resultWindowListeners.add(listener);
  }

  // ======================================================================
  // Miscellaneous
  // ======================================================================

  private static final String NL_ELLIPSIS = "...";

  /**
   * Go through all result windows and return the one stored last of those with a title matching 'name' (each run of a
   * file leaves a window of the same title). A title ending in an ellipsis matches any name starting with the rest of
   * the title. Case is non-significant.
   */
  public ResultWindow lookupResultWindow(String name) {
    ResultWindow found = null;
    for (Iterator<ResultWindow> it = this.iterator(); it.hasNext();) {
      ResultWindow win = it.next();
      String winTitle = win.getTitle();
      // A title ending in "..." is used as a prefix, so "Run..." matches any name starting with
      // "Run". Both sides go through smush before comparing.
      if (winTitle.endsWith(NL_ELLIPSIS)) {
        String winTitleNoEllipsis = winTitle.substring(0, (winTitle.length() - NL_ELLIPSIS.length()));
        if (StringUtil.startsWithIgnoreCase(StringUtil.smush(name), StringUtil.smush(winTitleNoEllipsis))) {
          found = (found == null || win.registered > found.registered) ? win : found;
        }
      } else {
        if (StringUtil.smush(name).equalsIgnoreCase(StringUtil.smush(winTitle))) {
          found = (found == null || win.registered > found.registered) ? win : found;
        }
      }
    }

    return found;
  }
}
