/*
 * Walks a vector of docking views, handing out each view's component rather than the view itself,
 * and removes a tab by asking the manager to drop it by view name.
 */
package webtool.gui.docking;

import java.util.Iterator;
import java.util.Vector;

import net.infonode.docking.View;

/**
 * An Iterator that operates on the tabs in the DockingConsoleWindow.
 */
public class DockingTabIterator implements Iterator {

    private DockingConsoleManager mgr;
    private Vector tabs;
    private int i= 0;
    /**
     * Set by next and cleared by remove, so at most one removal follows each next.
     */
    private boolean removeOk= false;
    
    /**
     * Creates a new <code>DockingTabIterator</code> instance.
     *
     */
    public DockingTabIterator(DockingConsoleManager mgr, Vector tabs) {
        this.mgr= mgr;
        this.tabs= tabs;
    }

    public boolean hasNext() {
        if (i<tabs.size()) {
            return true;
        } else {
            return false;
        }
    }

    public Object next() {
        removeOk= true;
        return ((View)tabs.get(i++)).getComponent();
    }

    public void remove() {
        if (removeOk) {
            // Pre-decrement points back at the view that next just returned.
            mgr.removeTab(((View)tabs.get(--i)).getName());
            removeOk= false;
        } else {
            // Also reached when remove is called before any next.
            throw new IllegalStateException("Already removed item");
        }
    
    }
}
