/*
 * Treats a sorted set of single browser types as one browser type, so two composites with the same
 * members compare equal element by element. Removing a member builds a new browser type through
 * createBrowserType and leaves this one unchanged. Writing stores a version byte, the superclass
 * state, then a list of members, each written by its own writeOn. Reading checks the version first
 * and then rebuilds the list in stored order.
 */
package com.ellelia.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * {@link BrowserType} for testing against multiple browsers.
 * The browser types are kept sorted so that the same set of browsers always has the same order.
 */
public class CompositeBrowserType extends BrowserType {
  
  private static final int VERSION = 1;
  
  private List<SingleBrowserType> browserTypes = new ArrayList<SingleBrowserType>();
  
  /**
   * Leaves the list empty for readExternal to fill.
   */
  CompositeBrowserType () {}
  
  /** Create new {@link CompositeBrowserType} instance.
   * It sorts browser types for proper {@link #equals(Object)} of {@link CompositeBrowserType}.
   */
  public CompositeBrowserType(SingleBrowserType... types) {
    for (SingleBrowserType type : types) {
      browserTypes.add(type);
    }
    // Sorting makes equals independent of argument order: both (B, A) and (A, B) store [A, B].
    Collections.sort(browserTypes);
  }
  
  public int getBrowserCount() {
    return browserTypes.size();
  }

  public BrowserType remove(SingleBrowserType type) {
    List<SingleBrowserType> types = new ArrayList<SingleBrowserType>();
    for (SingleBrowserType browserType : browserTypes) {
      // Compares by identity, so only elements that are the same instance as type are left out.
      if (browserType != type) {
        types.add(browserType);
      }
    }
    return createBrowserType(types);
  }

  public List<SingleBrowserType> getBrowserTypes() {
    return Collections.unmodifiableList(browserTypes);
  }

  public boolean contains(SingleBrowserType... type) {
    boolean ret = false;
    if (type != null) {
      // An empty array gives false; otherwise the result stays true only if every given type is in
      // the list.
      ret = type.length > 0;
      
      for (SingleBrowserType sbt : type) {
        ret &= browserTypes.contains(sbt);
      }
    }
    
    return ret;
  }
  
  public boolean equals(Object obj) {
    boolean ret = false;
    if (obj instanceof CompositeBrowserType) {
      List<SingleBrowserType> otherBrowserTypes = ((CompositeBrowserType)obj).browserTypes;
      if (browserTypes.size() == otherBrowserTypes.size()) {
        ret = true;
        Iterator<SingleBrowserType> it = browserTypes.iterator();
        Iterator<SingleBrowserType> otherIt = otherBrowserTypes.iterator();
        while (it.hasNext()) {
          // The sizes already match, so otherIt cannot run out inside this loop.
          ret &= it.next().equals(otherIt.next());
        }
      }
    }
    
    return ret;
  }

  public String toString() {
    StringBuilder buf = new StringBuilder();
    for (SingleBrowserType type : browserTypes) {
      if (buf.length() > 0) {
        buf.append(", ");
      }
      buf.append(type.toString());
    }
    
    return buf.toString();
  }

  /* 
   * @see com.ellelia.util.BrowserType#getUniqueInstance()
   */
  protected BrowserType getUniqueInstance() {
    return this;
  }

  /* 
   * @see com.ellelia.util.BrowserType#readExternal(com.ellelia.util.SerializationInput)
   */
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    // Only version 1 is accepted; 0 or anything above VERSION fails before any state is read.
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    
    super.readExternal(in);
    
    switch (version) {
    case 1:
      int size = in.startList("browserType");
      for (int i = 0; i < size; i ++) {
        in.prepareForListItem();
        // Items are appended without sorting again, so they keep the order written, which
        // writeExternal took from the sorted list.
        browserTypes.add((SingleBrowserType)BrowserType.readFrom(in));
      }
      in.endList();
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  /* 
   * @see com.ellelia.util.BrowserType#writeExternal(com.ellelia.util.SerializationOutput)
   */
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    
    out.startList("browserType", browserTypes.size());
    for (BrowserType type : browserTypes) {
      out.prepareForListItem();
      type.writeOn(out);
    }
    out.endList();
  }

}
