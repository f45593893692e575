/*
 * Collects one row reference per data source name and treats them as one combined position. Each
 * added reference folds its first and last position flags into shared flags, which the serialized
 * form also carries. Comparison walks the sorted source names and, on the first difference, lets
 * the other side decide, so both directions of a comparison agree. The same sorted order drives
 * the text form, the file-name form and the stream layout. readFrom and writeOn wrap an outer
 * version and the class name around the block written by writeExternal and read back by
 * readExternal.
 */
package com.ellelia.data;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A container for multiple row references.
 */
public class MultiDataRowReference implements Comparable
{
  /**
   * Format version of the inner block written by writeExternal; readExternal accepts any value
   * from 1 up to this one.
   */
  private static final byte VERSION = 2;

  /**
   * Shared instance wrapping DataRowReference.NO_ROW; compareToHelper checks identity against it
   * to take the direct compareTo path.
   */
  public static MultiDataRowReference NO_ROW = new MultiDataRowReference(
      DataRowReference.NO_ROW);

  /**
   * Keyed by data source name, so a second reference from the same source replaces the first. The
   * TreeMap keeps names sorted, which fixes the order used by comparison, toString, getFileString
   * and serialization.
   */
  private final Map<String, DataRowReference> refs = new TreeMap<String, DataRowReference>();

  /**
   * Both flags start true and add only ANDs them down, so an empty container reports both first
   * and last. For example, adding a first-position reference and then a non-first one leaves first
   * false; readExternal may also set the flags directly.
   */
  private boolean first = true;
  private boolean last = true;

  /**
   * readFrom creates instances reflectively, so it needs this no-argument constructor.
   */
  public MultiDataRowReference()
  {
  }

  public MultiDataRowReference(DataRowReference dataRowReference)
  {
    add(dataRowReference);
  }

  public void add(DataRowReference dataRowReference)
  {
    first &= dataRowReference.isFirstPosition();
    last &= dataRowReference.isLastPosition();
    refs.put(dataRowReference.getDataSourceName(), dataRowReference);
  }

  public void remove(DataRowReference dataRowReference)
  {
    refs.remove(dataRowReference.getDataSourceName());
  }

  public DataRowReference get(String name)
  {
    return refs.get(name);
  }

  public boolean isFirstRow()
  {
    return first;
  }

  public boolean isLastRow()
  {
    return last;
  }

  public boolean equals(Object obj)
  {
    if (compareTo(obj) == 0)
    {
      return true;
    }
    
    return false;
  }

  public int compareTo(Object obj)
  {
    return compareToHelper(obj, true);
  }

  public int compareToHelper(Object obj, boolean checkReverse)
  {
    if (this == obj)
    {
      return 0;
    }

    if (obj instanceof MultiDataRowReference)
    {
      MultiDataRowReference other = (MultiDataRowReference) obj;

      for (Iterator iterator = refs.entrySet().iterator(); iterator.hasNext();)
      {
        Map.Entry<String, DataRowReference> entry = (Map.Entry<String, DataRowReference>) iterator.next();
        Object key = entry.getKey();
        DataRowReference otherDrr = other.refs.get(key);
        DataRowReference drr = entry.getValue();
        int comp;
        
        // With a matching source, or when this is NO_ROW, the two references are compared
        // directly; otherwise the row number is compared against the other side's first reference
        // in name order.
        if (otherDrr != null || this == NO_ROW)
        {    
          comp = drr.compareTo(otherDrr);
        }
        else
        {
          otherDrr = other.refs.values().iterator().next();
          comp = drr.getRow() == otherDrr.getRow() ? 0 : drr.getRow() > otherDrr.getRow() ? 1 : -1;
        }
        
        if (0 != comp)
        {
          if (checkReverse)
          {
            // On the first difference, the result is the negated other side's comparison; passing
            // false stops any further swap.
            return -other.compareToHelper(this, false);
          }
          else
          {
            return comp;
          }
        }
      }
    }
    else
    {
      // Anything that is not a MultiDataRowReference, null included, sorts after this, so equals
      // returns false for it.
      return 1;
    }

    // Reached when every key in this map compared equal, which includes the case of an empty map.
    return 0;
  }

  public String toString()
  {
    StringBuilder buff = new StringBuilder();
    Iterator<DataRowReference> itr = refs.values().iterator();

    // A single reference shows its display description; several are joined as "a, b. " from each
    // reference's toString, ending in a period and a space.
    if (refs.size() == 1)
    {
      DataRowReference ref = itr.next();
      return ref.getDisplayDescription();
    }
    else
    {

      while (itr.hasNext())
      {
        buff.append(itr.next());
        if (itr.hasNext())
        {
          buff.append(", ");
        }
        else
        {
          buff.append(". ");
        }
      }
      return buff.toString();
    }
  }

  /**
   * This path does not include the test result folder or the file extension (ie
   * .xml).
   */
  public String getFileString()
  {
    return getFileString(false);
  }

  /**
   * This path does not include the test result folder or the file extension (ie
   * .xml).
   */
  public String getFileString(boolean prependZeros)
  {
    StringBuilder buff = new StringBuilder();
    Iterator<DataRowReference> itr = refs.values().iterator();

    if (refs.size() == 1)
    {
      DataRowReference ref = itr.next();
      int row = ref.getRow();
      // A negative row marks the all-rows case: row -1 gives "_AllRows", while row 7 without zero
      // padding gives "_Row_7".
      if (row < 0)
      {
        String NL_ALLROWS = "_AllRows";
        return NL_ALLROWS;
      }
      else
      {
        String NL_ROW = "_Row_";
        if (prependZeros)
        {
          return NL_ROW + StringUtil.prependZeros(String.valueOf(row));
        }
        return NL_ROW + String.valueOf(row);
      }
    }
    else
    {
      // Several references are joined by underscores between their toString forms, with no prefix.
      while (itr.hasNext())
      {
        buff.append(itr.next());
        if (itr.hasNext())
        {
          // add a _
          buff.append("_");
        }
      }
      return buff.toString();
    }
  }

  public static MultiDataRowReference readFrom(SerializationInput in)
      throws IOException, ClassNotFoundException
  {
    in.startClass();

    // The outer envelope version written by writeOn is 1; the inner block carries its own version,
    // which readExternal checks.
    int version = in.readByteVersion();
    if (version != 1)
    {
      throw new UnsupportedVersion(version);
    }

    String name = in.readClassName();
    MultiDataRowReference mref;
    try
    {
      // The class name written by writeOn lets a subclass be rebuilt, provided it has an
      // accessible no-argument constructor.
      Class<?> cls = Class.forName(name);
      mref = (MultiDataRowReference) cls.newInstance();
    }
    catch (InstantiationException e)
    {
      throw new IOException(e.getMessage());
    }
    catch (IllegalAccessException e)
    {
      throw new IOException(e.getMessage());
    }
    mref.readExternal(in);
    in.endClass();
    return mref;
  }

  public void writeOn(SerializationOutput out) throws IOException
  {
    out.startClass(this);
    out.writeByteVersion(1);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  protected void readExternal(SerializationInput in) throws IOException,
      ClassNotFoundException
  {
    int version = in.readByteVersion();
    
    if (version > VERSION || version < 1)
    {
      throw new UnsupportedVersion(version);
    }
    
    // Version 1 blocks carry no flags, so first and last come only from add over the references.
    // Version 2 reads the stored flags first, and add then ANDs each reference's flags into them.
    switch (version)
    {
    case 1:
      break;
    case 2:
      first = in.readBoolean("first", true);
      last = in.readBoolean("last", true);
      break;
    default:
      throw new UnsupportedVersion(version);
    }

    // Each reference is read with its own envelope and passed through add, so for a repeated
    // source name the last one read wins.
    final int size = in.readInt("refsSize");
    for (int i = 0; i < size; i++)
    {
      DataRowReference ref = DataRowReference.readFrom(in);
      add(ref);
    }
  }

  protected void writeExternal(SerializationOutput out) throws IOException
  {
    // Always writes the current VERSION, so new output always carries the flags.
    out.writeByteVersion(VERSION);
    out.writeBoolean(first, "first", true);
    out.writeBoolean(last, "last", true);
    
    out.writeInt(refs.size(), "refsSize");
    for (DataRowReference ref : refs.values())
    {
      ref.writeOn(out);
    }
  }
}
