package com.ellelia.xml.convert;

import com.ellelia.util.collection.ListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Represents an immutable path for a data model.
 */
public final class DataModelPath implements Comparable<DataModelPath> {
  /**
   * Create a new data model path from the provided parts.
   */
  public DataModelPath(final List<String> parts) {
    //always make a copy so we know no one else is messing with these values
    _parts = Collections.unmodifiableList(new ArrayList<String>(parts));
  }

  /**
   * Create a new data model path from the provided parts.
   */
  public DataModelPath(final String... parts) {
    // The varargs array is wrapped and then copied by the list constructor, so later changes to
    // the array do not reach this path.
    this(Arrays.asList(parts));
  }

  /**
   * Return the part at the requested index.
   */
  public String getPart(final int index) {
    return _parts.get(index);
  }

  /**
   * Return the parts of this data model path.
   */
  public List<String> getParts() {
    return _parts;
  }

  /**
   * @see Object#equals(Object)
   */
  public boolean equals(Object obj) {
    boolean result = this == obj;
    if (!result && obj instanceof DataModelPath) {
      final DataModelPath other = (DataModelPath) obj;
      // Equality and hash depend on the parts in order, so [a, b] and [b, a] are different paths.
      result = _parts.equals(other._parts);
    }
    return result;
  }

  /**
   * @see Object#hashCode()
   */
  public int hashCode() {
    return _parts.hashCode();
  }
  
  public String toString() {
    return _parts.toString();
  }

  public int compareTo(final DataModelPath o) {
    return ListUtil.compareLists(getParts(), o.getParts());
  }

  private final List<String> _parts;
}
