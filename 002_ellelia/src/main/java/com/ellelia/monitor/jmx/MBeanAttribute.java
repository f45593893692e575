package com.ellelia.monitor.jmx;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * A numeric attribute of an MBean that can be monitored: its name, the MBean's
 * object name, a description, the last value read, and its path in the agent's
 * attribute tree (which identifies it as a counter).
 */
public class MBeanAttribute implements ParasoftExternalizable {

  private static final int VERSION = 1;
  private static final String NL_PATH_SEPARATOR = "/"; //$NON-NLS-1$

  private String name;
  private String desc;
  private String value;
  private String objectName;
  private String[] path;

  public MBeanAttribute() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getObjectName() {
    return objectName;
  }

  public void setObjectName(String objectName) {
    this.objectName = objectName;
  }

  public String[] getPath() {
    return path;
  }

  public void setPath(String[] path) {
    this.path = path;
  }

  /**
   * Returns the path joined with "/", or the name when no path is set.
   */
  public String getPathAsString() {
    if (path == null || path.length == 0) {
      return name;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < path.length; i++) {
      if (i > 0) {
        sb.append(NL_PATH_SEPARATOR);
      }
      sb.append(path[i]);
    }
    return sb.toString();
  }

  public String toString() {
    return name;
  }

  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
    out.writeUTF(name, "name");
    out.writeUTF(desc, "desc");
    out.writeUTF(value, "value");
    out.writeUTF(objectName, "objectName");
    int size = path == null ? 0 : path.length;
    out.writeInt(size, "pathSize");
    for (int i = 0; i < size; i++) {
      out.writeUTF(path[i], "path");
    }
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    name = in.readUTF("name");
    desc = in.readUTF("desc");
    value = in.readUTF("value");
    objectName = in.readUTF("objectName");
    int size = in.readInt("pathSize");
    path = size == 0 ? null : new String[size];
    for (int i = 0; i < size; i++) {
      path[i] = in.readUTF("path");
    }
  }
}
