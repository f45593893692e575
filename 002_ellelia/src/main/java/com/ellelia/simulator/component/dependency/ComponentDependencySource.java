package com.ellelia.simulator.component.dependency;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * Where a component's dependencies (jars and native libraries) are found:
 * the dependency they provide and the folder they are in. The location
 * "${app.install.root}" stands for the application's own folder.
 */
public class ComponentDependencySource implements ParasoftExternalizable, Serializable {

  private static final long serialVersionUID = 1L;
  private static final int VERSION = 1;
  private static final String NL_APP_INSTALL_ROOT = "${app.install.root}"; //$NON-NLS-1$

  private ComponentDependency componentDependency = new ComponentDependency();
  private String baseLocation;

  public ComponentDependencySource() {
  }

  public ComponentDependency getComponentDependency() {
    return componentDependency;
  }

  public String getBaseLocation() {
    return baseLocation;
  }

  public void setBaseLocation(String baseLocation) {
    this.baseLocation = baseLocation;
  }

  /**
   * Returns the folder of the dependencies, or null if it is the
   * application's own folder or unknown.
   */
  public File getBaseDir() {
    if (baseLocation == null || NL_APP_INSTALL_ROOT.equalsIgnoreCase(baseLocation)) {
      return null;
    }
    return new File(baseLocation);
  }

  /**
   * Returns true if the dependencies are the application's own (location
   * "${app.install.root}"): components from this source run on the
   * application's class path.
   */
  public boolean isApplicationSource() {
    return baseLocation != null && NL_APP_INSTALL_ROOT.equalsIgnoreCase(baseLocation.trim());
  }

  public boolean equals(Object other) {
    if (!(other instanceof ComponentDependencySource)) {
      return false;
    }
    ComponentDependencySource o = (ComponentDependencySource) other;
    return componentDependency.equals(o.componentDependency)
      && (baseLocation == null ? o.baseLocation == null : baseLocation.equals(o.baseLocation));
  }

  public int hashCode() {
    return componentDependency.hashCode() ^ (baseLocation == null ? 0 : baseLocation.hashCode());
  }

  public synchronized void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
    componentDependency.writeExternal(out);
    out.writeBoolean(baseLocation != null, "hasBaseLocation");
    if (baseLocation != null) {
      out.writeUTF(baseLocation, "baseLocation");
    }
  }

  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    if (version != VERSION) {
      throw new UnsupportedVersion(version);
    }
    componentDependency = new ComponentDependency();
    componentDependency.readExternal(in);
    baseLocation = in.readBoolean("hasBaseLocation") ? in.readUTF("baseLocation") : null;
  }

  public static ComponentDependencySource readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    in.startClass();
    in.readClassName();
    ComponentDependencySource source = new ComponentDependencySource();
    source.readExternal(in);
    in.endClass();
    return source;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }
}
