package webtool.browser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The windows of a simulated browser, with their frames. A container is
 * identified by its signature: the signature of its window followed, for
 * each frame level, by '&' and the frame's own signature ("name=children").
 */
public class BrowserContext
{
    private static final String NL_SEPARATOR = "&";
    private static final char NL_EQUALS = '=';

    /** The default largest number of windows. */
    public static final int DEFAULT_MAX_WINDOWS = 8;

    private final Vector<BrowserWindow> windows = new Vector<BrowserWindow>();
    private final Vector<BrowserContextListener> listeners = new Vector<BrowserContextListener>();
    private final Hashtable<String, String> nameChanges = new Hashtable<String, String>();
    private int maxWindows = DEFAULT_MAX_WINDOWS;
    private boolean dirty;

    public BrowserContext()
    {
    }

    // ------------------------------------------------------------------ windows

    /** Sets the largest number of windows, -1 for no limit. */
    public synchronized void setMaxWindows(int max)
    {
        maxWindows = max;
    }

    /**
     * Creates a window; past the limit the last window is reused under the new name.
     */
    public synchronized BrowserWindow createWindow(String name)
    {
        dirty = true;
        if (maxWindows > 0 && windows.size() >= maxWindows) {
            BrowserWindow reused = windows.lastElement();
            reused.clear();
            reused.nameChanged(name);
            return reused;
        }
        BrowserWindow w = new BrowserWindow(this, name);
        windows.addElement(w);
        return w;
    }

    /**
     * Closes a window unless a listener keeps it open.
     * @return true if the window was closed
     */
    public synchronized boolean closeWindow(BrowserWindow window)
    {
        for (BrowserContextListener l : new Vector<BrowserContextListener>(listeners)) {
            if (!l.closeWindow(window)) {
                return false;
            }
        }
        fireStopApplets(window);
        windows.removeElement(window);
        window.close();
        dirty = true;
        return true;
    }

    public synchronized int size()
    {
        return windows.size();
    }

    /** @return the index of a window, or -1 */
    public synchronized int indexOf(BrowserWindow window)
    {
        return windows.indexOf(window);
    }

    public synchronized BrowserWindow elementAt(int i)
    {
        return windows.elementAt(i);
    }

    public synchronized Enumeration<BrowserWindow> elements()
    {
        return new Vector<BrowserWindow>(windows).elements();
    }

    public synchronized List<BrowserWindow> elementsList()
    {
        return new ArrayList<BrowserWindow>(windows);
    }

    /** @return the first window, created if there is none */
    public synchronized BrowserWindow getTop()
    {
        if (windows.isEmpty()) {
            return createWindow(null);
        }
        return windows.firstElement();
    }

    /** @return the window at an index, or null */
    public synchronized BrowserWindow getTop(int index)
    {
        return (index < 0 || index >= windows.size()) ? null : windows.elementAt(index);
    }

    /** @return the window of a name (or of the name it had), or null */
    public synchronized BrowserWindow getTop(String name)
    {
        int i = getTopIndex(name);
        return (i < 0) ? null : windows.elementAt(i);
    }

    /** @return the index of the window of a name, or -1 */
    public synchronized int getTopIndex(String name)
    {
        String current = currentName(name);
        for (int i = 0; i < windows.size(); i++) {
            BrowserWindow w = windows.elementAt(i);
            if (w.nameMatches(name) || (current != null && w.nameMatches(current))) {
                return i;
            }
        }
        return -1;
    }

    /** @return the name a window now has after renames, or the name itself */
    public synchronized String getCurrentName(String name)
    {
        String n = currentName(name);
        return (n == null) ? name : n;
    }

    private String currentName(String name)
    {
        if (name == null) {
            return null;
        }
        String n = nameChanges.get(name);
        // follow renames, guarding against cycles
        for (int guard = 0; n != null && guard < 16; guard++) {
            String next = nameChanges.get(n);
            if (next == null || next.equals(name)) {
                break;
            }
            n = next;
        }
        return n;
    }

    /**
     * Finds a container by target name among all the windows.
     * @param from a container to leave out of the search, may be null
     */
    public synchronized BrowserContainer lookup(String target, BrowserContainer from)
    {
        for (BrowserWindow w : windows) {
            BrowserContainer c = w._lookup(target, from);
            if (c != null) {
                return c;
            }
        }
        String current = currentName(target);
        if (current != null) {
            for (BrowserWindow w : windows) {
                BrowserContainer c = w._lookup(current, from);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Records that a window or frame was renamed. */
    public synchronized void addNameChangeMapping(String oldName, String newName)
    {
        if (oldName != null && newName != null && !oldName.equals(newName)) {
            nameChanges.put(oldName, newName);
        }
    }

    // ------------------------------------------------------------------ containers

    /** Adds a container and all the frames below it to a vector. */
    public void getContainers(Vector<BrowserContainer> ret, BrowserContainer from)
    {
        ret.addElement(from);
        for (Enumeration<BrowserFrame> e = from.getChildren(); e.hasMoreElements(); ) {
            getContainers(ret, e.nextElement());
        }
    }

    /** @return every window and frame */
    public synchronized Vector<BrowserContainer> getContainerList()
    {
        Vector<BrowserContainer> ret = new Vector<BrowserContainer>();
        for (BrowserWindow w : windows) {
            getContainers(ret, w);
        }
        return ret;
    }

    public Enumeration<BrowserContainer> getContainers()
    {
        return getContainerList().elements();
    }

    /** @return true if a window holds frames */
    public synchronized boolean hasFrames()
    {
        for (BrowserWindow w : windows) {
            if (w.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /** @return true if there is at most one window and no frames */
    public synchronized boolean isSimple()
    {
        return windows.size() <= 1 && !hasFrames();
    }

    public synchronized boolean isDirty()
    {
        return dirty;
    }

    public synchronized void setDirty()
    {
        dirty = true;
    }

    public synchronized void clearDirty()
    {
        dirty = false;
    }

    // ------------------------------------------------------------------ listeners

    public synchronized void addListener(BrowserContextListener listener)
    {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public synchronized void removeListener(BrowserContextListener listener)
    {
        listeners.removeElement(listener);
    }

    /** Tells the listeners that the applets of a container are to stop. */
    public void fireStopApplets(BrowserContainer container)
    {
        Vector<BrowserContextListener> v;
        synchronized (this) {
            v = new Vector<BrowserContextListener>(listeners);
        }
        for (BrowserContextListener l : v) {
            l.stopApplets(container);
        }
    }

    // ------------------------------------------------------------------ signatures

    private static String nameOf(String part)
    {
        int eq = part.lastIndexOf(NL_EQUALS);
        String name = (eq < 0) ? part : part.substring(0, eq);
        return (name.length() == 0) ? null : name;
    }

    /**
     * Finds the container of a signature.
     * @param create whether to create the missing window and frames
     * @return the container, or null if it does not exist and create is false
     */
    public synchronized BrowserContainer decodeSignature(String signature, boolean create)
    {
        if (signature == null) {
            return create ? getTop() : (windows.isEmpty() ? null : windows.firstElement());
        }
        String[] parts = signature.split(NL_SEPARATOR, -1);
        String topName = nameOf(parts[0]);
        BrowserContainer c = (topName == null) ? null : getTop(topName);
        if (c == null) {
            if (topName == null && !windows.isEmpty()) {
                c = windows.firstElement();
            } else if (create) {
                c = createWindow(topName);
            } else {
                return null;
            }
        }
        for (int i = 1; i < parts.length; i++) {
            String name = nameOf(parts[i]);
            BrowserContainer next = null;
            int unnamed = 0;
            for (Enumeration<BrowserFrame> e = c.getChildren(); e.hasMoreElements(); ) {
                BrowserFrame f = e.nextElement();
                if (name != null ? f.nameMatches(name) : (f.getName() == null && unnamed++ == 0)) {
                    next = f;
                    break;
                }
            }
            if (next == null) {
                if (!create) {
                    return null;
                }
                next = c.createFrame(name, false);
            }
            c = next;
        }
        return c;
    }

    /** @return the name of the container a signature stands for, or null */
    public static String getSignatureName(String signature)
    {
        if (signature == null) {
            return null;
        }
        int idx = signature.lastIndexOf(NL_SEPARATOR);
        return nameOf((idx < 0) ? signature : signature.substring(idx + 1));
    }

    /** @return true if a signature stands for a frame rather than a window */
    public static boolean isFrameSignature(String signature)
    {
        return signature != null && signature.indexOf(NL_SEPARATOR) >= 0;
    }

    /**
     * Brings a signature saved in an older form (levels separated by '/' or '|',
     * without child counts) to the current form.
     */
    public static String fixSignature(String signature)
    {
        if (signature == null) {
            return null;
        }
        String s = signature.trim().replace('|', '&');
        if (s.indexOf('&') < 0 && s.indexOf('/') >= 0) {
            s = s.replace('/', '&');
        }
        String[] parts = s.split(NL_SEPARATOR, -1);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(NL_SEPARATOR);
            }
            sb.append(parts[i]);
            if (parts[i].indexOf(NL_EQUALS) < 0) {
                sb.append(NL_EQUALS).append((i < parts.length - 1) ? "1" : "0");
            }
        }
        return sb.toString();
    }
}
