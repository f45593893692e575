package com.ellelia.plugin;

import com.ellelia.util.DependencyVisitor;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.Sorter;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * The plug-ins of the application, in the order they start. It is stored with the preferences.
 */
public class PlugInSet extends Vector<PlugIn>
{
  private static final int VERSION = 1;

  public PlugInSet()
  {
    super();
  }

  public PlugIn getPlugInAt(int i)
  {
    return elementAt(i);
  }

  /**
   * Returns the first plug-in that is an instance of the class (or implements the interface),
   * or null.
   */
  public synchronized PlugIn findPlugIn(Class<?> c)
  {
    for (PlugIn p : this)
    {
      if (c.isInstance(p))
        return p;
    }
    return null;
  }

  /**
   * Returns the plug-in whose class has the given name, or null.
   */
  public synchronized PlugIn findPlugIn(String className)
  {
    for (PlugIn p : this)
    {
      if (p.getClass().getName().equals(className))
        return p;
    }
    return null;
  }

  /** Returns true when a plug-in of the named class is in the set. */
  public boolean containsPlugIn(String className)
  {
    return findPlugIn(className) != null;
  }

  public boolean removePlugIn(PlugIn p)
  {
    return remove(p);
  }

  /**
   * Adds every plug-in of the other set whose class is not in this one yet.
   */
  public synchronized void addPlugInSet(PlugInSet other)
  {
    for (PlugIn p : other)
    {
      if (!containsPlugIn(p.getClass().getName()))
        add(p);
    }
  }

  /**
   * Removes the plug-ins from index from to index to, both included.
   */
  public synchronized void removeRange(int from, int to)
  {
    super.removeRange(from, to + 1);
  }

  /** Sorts the set. */
  public synchronized void sort(final Sorter<PlugIn> sorter)
  {
    Collections.sort(this, new Comparator<PlugIn>()
    {
      public int compare(PlugIn a, PlugIn b)
      {
        return sorter.compare(a, b);
      }
    });
  }

  public synchronized Object clone()
  {
    PlugInSet ret = new PlugInSet();
    ret.addAll(this);
    return ret;
  }

  /**
   * Writes the number of plug-ins and each plug-in's class and settings.
   */
  public synchronized void writeOn(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    out.writeInt(size(), "size");
    for (PlugIn p : this)
      p.writeOn(out);
  }

  /**
   * Reads a set that {@link #writeOn} wrote.
   */
  public static PlugInSet readFrom(SerializationInput in) throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    if (version != VERSION)
      throw new UnsupportedVersion(version);
    PlugInSet ret = new PlugInSet();
    int ct = in.readInt("size");
    for (int i = 0; i < ct; i++)
      ret.add(PlugIn.readFrom(in));
    return ret;
  }

  /** Report back all classes this one is dependent on, so that the class loader loads them. */
  public static void visitExternalDependencies(DependencyVisitor visitor)
  {
    visitor.accept(PlugInSet.class);
    visitor.accept(PlugIn.class);
  }
}
