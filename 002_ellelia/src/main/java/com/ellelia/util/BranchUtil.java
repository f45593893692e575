package com.ellelia.util;

import java.awt.Component;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class BranchUtil {

  /**
   * Walks the parent chain starting at the branch's parent; the branch itself is never returned.
   */
  private static class BranchIterator<E extends Branch> implements Iterator<E> {
    Branch current = null;

    /**
     * Creates a new iterator over the parents of branch b.  If branch b has no parent, then
     * the iterator will throw <code>NoSuchElementException</code> if <code>next</code> is called.
     * @param b the Branch whose parent branches are iterated.
     */
    BranchIterator(Branch b) {
      current = b == null? null : b.getParentBranch();
    }

    /**
     * The copy shares only the current position; advancing one does not move the other.
     */
    BranchIterator<Branch> copy() {
      BranchIterator<Branch> copy = new BranchIterator<Branch>();
      copy.current = current;
      return copy;
    }

    private BranchIterator() {}

    /**
     * Return <code>true</code> iif there is another Branch in the parents of the branch.
     */
    @Override
    public boolean hasNext() {
      if (current != null) return true;
      return false;
    }

    /**
     * Return the next Branch in this iterator.
     * @throws NoSuchElementException if there is no next element.
     */
    @Override
    @SuppressWarnings("unchecked")
    public E next() {
      if (current == null) {
        throw new NoSuchElementException();
      }
      Branch result = current;
      current = current.getParentBranch();
      return (E)result;
    }

    /**
     * @throws UnsupportedOperationException this iterator does not support removing elements.
     */
    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
  
  /**
   * Gets an iterator on the parents of a branch.
   */
  public static Iterator<Branch> getParentBranches(Branch b) {
    return new BranchIterator<Branch>(b);
  }
  
  public static boolean isAncestorBranch(Branch b, Branch parentBranch) {
      boolean parentFound = false;
      // Compares by identity and skips b itself, so b is never its own ancestor.
      for (Iterator<Branch> it = getParentBranches(b); it.hasNext() && !parentFound; ) {
        Branch p = it.next();
        parentFound = p == parentBranch;
      }

      return parentFound;
  }

  public static BaseLocation getBaseLocation(Branch b) {
    BaseLocation baseLocation = null;
    if (b != null) {
      // Takes the nearest provider. If it has no location, the search goes on from its parent
      // upward and returns null at the top.
      Branch match = getBranch(b, BaseLocationProvider.class);
      if (match != null) {
        BaseLocationProvider provider = (BaseLocationProvider)match;
        baseLocation = provider.getBaseLocation();
        if (baseLocation == null) {
        	baseLocation = getBaseLocation(match.getParentBranch());
        }
      }
    }
    return baseLocation;
  }
  
  public static Branch getBranch(Branch b, Class<?> c) {
    Branch result = null;
    if (b != null) {
      // A finder applicable to c replaces the default parent walk entirely.
      IBranchFinder finder = BranchFinderProvider.getFinder(c);
      if (finder != null) {
        result = finder.getBranch(b, c);
      } else {
        result = getBranchWithoutFinders(b, c);
      }
    }
    
    return result;
  }
  
  /**
   * Returns b or its nearest ancestor whose class is c or a subclass of c, using one call per
   * level.
   */
  private static Branch getBranchWithoutFinders(Branch b, Class<?> c) {
    Branch result = null;
    if (b != null) {
      if (c.isAssignableFrom(b.getClass())) {
        result = b;
      } else {
        result = getBranchWithoutFinders(b.getParentBranch(), c);
      }
    }
    return result;
  }
  
  public static Branch getBranch(Component c) {
    // Climbs AWT parents to the first component that is also a Branch, or null.
    while (c != null && !(c instanceof Branch)) {
      c = c.getParent();
    }
    return (Branch)c;
  }
  
  public static Branch getBranch(Component comp, Class<?> theClass) {
    return getBranch(getBranch(comp), theClass);
  }
  
  public static String debug(Branch branch) {
    // Output looks like "b -> parent -> grandparent -> null".
    StringBuilder result = new StringBuilder(Util.debugString(branch) + " -> ");
    Iterator<Branch> it = BranchUtil.getParentBranches(branch);
    while (it.hasNext()) {
      result.append(Util.debugString(it.next())+ " -> ");
    }
    result.append("null");
    return result.toString();
  }
  
  public static String debug(Component c) {
    StringBuilder result = new StringBuilder();
    // Lists the non-branch components up to the first branch, then that branch's own chain.
    while (c != null && !(c instanceof Branch)) {
      result.append(Util.debugString(c) + " -> ");
      c = c.getParent();
    }
    if (c != null) {
      result.append(" [BRANCH] ");
      result.append(debug((Branch)c));
    }
    return result.toString();
  }

  /**
   * Gets the DefaultCustomObject for the Class c from the DefaultCustomObjectOwner.
   */
  public static DefaultCustomObject getDefaultCustomObject(Branch branch, Class<?> cls) {
    DefaultCustomObject ret = null;
    Branch parent = getBranch(branch, DefaultCustomObjectOwner.class);
    // Also false when no owner is found (null), in which case it logs and returns null.
    if (parent instanceof DefaultCustomObjectOwner) {
      DefaultCustomObjectOwner owner = (DefaultCustomObjectOwner)parent;
      ret = owner.getDefaultCustomObject(cls);
    } else {
      AppLogger.firewall("Expected to find a DefaultCustomObjectOwner!");
    }
    return ret;
  }

  /**
   * Gets the last branch in the hierarchy starting at Branch <code>b</code> and
   * going through its parents (and grandparents) which is an instance of class
   * <code>theClass</code>
   */
  public static Branch getLastBranch(Branch b, Class<?> theClass) {
    Branch ret = null;
    Branch next = b;
    while (next != null) {
      // Keeps overwriting, so the match farthest from b wins, b included.
      if (theClass.isAssignableFrom(next.getClass())) {
        ret = next;
      }
      next = next.getParentBranch();
    }
    return ret;
  }
  
}
