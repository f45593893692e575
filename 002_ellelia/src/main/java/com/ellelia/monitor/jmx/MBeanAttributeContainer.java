package com.ellelia.monitor.jmx;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

/**
 * A named group of MBean attributes: a node of an agent's attribute tree, or
 * the set of attributes selected for monitoring.
 */
public class MBeanAttributeContainer implements ParasoftExternalizable {

  private static final int VERSION = 1;

  private String name;
  private final Vector<MBeanAttribute> attributes = new Vector<MBeanAttribute>();

  public MBeanAttributeContainer() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Returns the attributes themselves (not a copy).
   */
  public Vector<MBeanAttribute> getAttributes() {
    return attributes;
  }

  public int size() {
    return attributes.size();
  }

  public MBeanAttribute elementAt(int index) {
    return attributes.elementAt(index);
  }

  public void addAttribute(MBeanAttribute attribute) {
    attributes.add(attribute);
  }

  public boolean removeAttribute(MBeanAttribute attribute) {
    return attributes.remove(attribute);
  }

  /**
   * Returns the attribute with the given path, or null.
   */
  public MBeanAttribute getAttribute(String pathAsString) {
    for (MBeanAttribute a : attributes) {
      String p = a.getPathAsString();
      if (p != null && p.equals(pathAsString)) {
        return a;
      }
    }
    return null;
  }

  public String toString() {
    return name;
  }

  public synchronized void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
    out.writeUTF(name, "name");
    out.writeInt(attributes.size(), "attributesSize");
    for (MBeanAttribute a : attributes) {
      a.writeExternal(out);
    }
  }

  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    name = in.readUTF("name");
    attributes.clear();
    int size = in.readInt("attributesSize");
    for (int i = 0; i < size; i++) {
      MBeanAttribute a = new MBeanAttribute();
      a.readExternal(in);
      attributes.add(a);
    }
  }

  public static MBeanAttributeContainer readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    in.startClass();
    in.readClassName();
    MBeanAttributeContainer c = new MBeanAttributeContainer();
    c.readExternal(in);
    in.endClass();
    return c;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }
}
