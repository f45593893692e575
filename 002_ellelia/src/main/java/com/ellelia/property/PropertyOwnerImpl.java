/*
 * Holds an ordered list of properties for one node of a branch tree, makes this owner the parent
 * branch of each added property, and saves and restores the list in a versioned format. writeOn
 * and readFrom mirror each other: a class header, a version byte, the concrete class name, then
 * writeExternal's own version byte, a count and each property in list order. readFrom creates the
 * named class reflectively, attaches the given parent, then calls readExternal. Name-change and
 * shared-property notifications are passed up to the parent branch when it implements the matching
 * interface.
 */
package com.ellelia.property;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Implements {@link PropertyOwner}.
 *
 */
public class PropertyOwnerImpl implements PropertyOwner, Branch, PropertyNameChangeListener {

  private static final byte VERSION = 1;

  private Branch parent;
  private SortableVector<Property> properties;

  /**
   * readFrom's reflective newInstance calls this no-arg constructor, so any subclass read back
   * that way needs one too; the parent is assigned afterwards.
   */
  public PropertyOwnerImpl() {
    this(null);
  }
  
  public PropertyOwnerImpl(Branch parentBranch) {
    parent = parentBranch;
    properties = new SortableVector<Property>();
  }
  
  @Override
  public void addProperty(Property property) {
    // The parent branch is set before the add, so the property already reports this owner as its
    // branch once it is in the list.
    property.setParentBranch(this);
    properties.add(property);
  }
  
  @Override
  public Property getProperty(String name) {
    Property property;
    // Linear scan that returns the first property whose name equals the argument, or null when
    // none does.
    for (Iterator<Property> itr = properties.iterator(); itr.hasNext();) {
      property = itr.next();
      if (property.getName().equals(name)) {
        return property;
      }
    }
    return null;
  }

  @Override
  public SortedSet<Property> getProperties() {
    // Returns a sorted copy, so changing the returned set leaves the owned list untouched;
    // properties that compare equal appear only once.
    return new TreeSet<Property>(properties);
  }
  
  @Override
  public void clearProperties() {
    properties.clear();
  }

  @Override
  public void removeProperty(Property property) {
    properties.remove(property);
  }

  // ---------------------------
  // Implementation of Branch interface
  // ---------------------------

  @Override
  public Branch getParentBranch() {
    return parent;
  }

  /**
   * Read a <code>PropertyOwnerImpl</code> from input.
   *
   * @return PropertyOwnerImpl
   */
  public static PropertyOwnerImpl readFrom(SerializationInput in, Branch parent)
    throws IOException, ClassNotFoundException {

    in.startClass();
    int version = in.readByteVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    String className = in.readClassName();
    PropertyOwnerImpl owner;
    try {
      Class<?> cls = Class.forName(className);
      owner = (PropertyOwnerImpl)cls.newInstance();
    } catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }
    // The parent is assigned before readExternal, so the owner is fully linked when properties are
    // read into it.
    owner.parent = parent;
    owner.readExternal(in);
    in.endClass();
    return owner;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeByteVersion(VERSION);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  /**
   * Read the object state from the specified <code>SerializationInput</code> stream.
   *
   * @param in the source to read from.
   * @exception IOException thrown upon I/O error.
   */
  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    // Only version 1 is accepted; a stored 2, for example, throws UnsupportedVersion here before
    // the switch is reached.
    if (version > VERSION || version < VERSION) {
      throw new UnsupportedVersion(version);
    }
    switch (version) {
      case 1: {
        int n;
        n = in.readInt("propertiesSize");
        for (int i = 0; i < n; i++) {
          Property p = Property.readFrom(in, this);
          // Property.readFrom is handed this owner, so the result is appended directly rather than
          // through addProperty.
          properties.add(p);
        }
        break;
      }

      default:
        throw new UnsupportedVersion(version);
    }
  }

  /**
   * Write the object state onto the specified <code>SerializationOutput</code> stream.
   *
   * @param out the stream to write to.
   * @exception IOException thrown upon I/O error.
   */
  protected void writeExternal(SerializationOutput out) throws IOException {
    // The field order must match readExternal: the inner version, then the count, then each
    // property in index order.
    out.writeByteVersion(VERSION);
    int n = properties.size();
    out.writeInt(n, "propertiesSize");
    for (int i = 0; i < n; i++) {
      Property p = properties.get(i);
      p.writeOn(out);
    }
  }
  
  @Override
  public void propertyNameChanged(String oldName, String newName) {
    Branch pb = parent;
    if (pb instanceof PropertyNameChangeListener) {
      ((PropertyNameChangeListener)pb).propertyNameChanged(oldName, newName);
    }
  }

  /**
   * Passes the shared-state change of the property named {@code name} on to the parent branch,
   * if that branch is a {@code PropertyOwner}.
   */
  @Override
  public void setGlobalSharedProperty(String name, PropertyType type, boolean sharedOnly) {
    Branch b = getParentBranch();
    if (b instanceof PropertyOwner) {
      PropertyOwner po = (PropertyOwner)b;
      po.setGlobalSharedProperty(name, type, sharedOnly);
    }
  }
}
