/*
 * Holds a named, ordered set of output sources for one simulator configuration and saves or
 * restores them through the project's serialization streams. Sources are keyed by id: adding one
 * links it back to this composite, and lookups match on id. The relative-path flag, together with
 * the configuration's base location, decides how source ids are shown and how convertToRelative
 * and convertToAbsolute rewrite them. Subclasses supply the GUI control, and readFrom rebuilds any
 * subclass from its stored class name, which needs a public no-argument constructor.
 */
package com.ellelia.simulator.output.composite;

import com.ellelia.gui.ControlFactory;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.util.NamedObject;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Vector;

public abstract class OutputComposite implements NamedObject, ParasoftExternalizable, ControlFactory {

  /**
   * Stream format version written by writeExternal; version 2 added the relativePath flag.
   */
  private static final int version = 2;

  protected String name;
  protected Vector<OutputSource> outputSources = new Vector<>();
  protected SimulatorConfiguration config;
  protected boolean relativePath = true;

  public void setConfiguration(SimulatorConfiguration config) {
    this.config = config;
  }

  public SimulatorConfiguration getConfiguration() {
    return config;
  }

  /**
   * OutputSource.equals compares ids, so a second source whose id is already present is ignored
   * and keeps its old composite link.
   */
  public void addOutputSource(OutputSource os) {
    if (!outputSources.contains(os)) {
      outputSources.addElement(os);
      os.setComposite(this);
    }
  }

  public void removeOutputSource(OutputSource os) {
    outputSources.remove(os);
  }

  public boolean hasOutputSource(String sourceID) {
    if (getOutputSource(sourceID) != null) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Scans every source and returns the last one whose id equals sourceID, or null when none does;
   * ids changed later through setID can make several match.
   */
  public OutputSource getOutputSource(String sourceID) {
    OutputSource theSource = null;
    for (OutputSource os : outputSources) {
      if (os.getID().equals(sourceID)) {
        theSource = os;
      }
    }
    return theSource;
  }

  public Vector getOutputSources() {
    return outputSources;
  }

  public boolean getIsRelativePath() {
    return relativePath;
  }

  public void setIsRelativePath(boolean relativePath) {
    this.relativePath = relativePath;
  }

  public void sourceChanged(OutputSource source) {
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public abstract Component createControl();

  @Override
  public String toString() {
    return getName();
  }

  /**
   * Rewrites each source id in place. The configuration must be set first, since the conversion
   * reads its base location, and the new ids also change how equals and hashCode treat the
   * sources.
   */
  public void convertToRelative() {
    for (OutputSource os : outputSources) {
      os.setID(os.convertToRelative(os.getID()));
    }
  }

  public void convertToAbsolute() {
    for (OutputSource os : outputSources) {
      os.setID(os.convertToAbsolute(os.getID()));
    }
  }

  @Override
  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    // A version 1 stream carries no flag, so relativePath keeps its current value, which is true
    // for a freshly created composite.
    int version = in.readIntVersion();
    switch (version) {
      case 1:
        break;
      case 2:
        relativePath = in.readBoolean("relativePath", true);
        break;
      default:
        throw new UnsupportedVersion(version);
    }

    name = in.readUTF("name");
    // Clearing first makes a read replace the sources rather than extend them. Re-adding through
    // addOutputSource restores each back-link to this composite and drops duplicate ids, so three
    // stored sources with two sharing an id leave two.
    outputSources.removeAllElements();
    int size = in.readInt("outputSourcesSize");
    for (int i = 0; i < size; i++) {
      addOutputSource(OutputSource.readFrom(in));
    }
  }

  @Override
  public synchronized void writeExternal(SerializationOutput out) throws IOException {
    // Field order must match readExternal: version, relativePath, name, count, then each source.
    out.writeIntVersion(version);
    out.writeBoolean(relativePath, "relativePath", true);
    out.writeUTF(name, "name");
    int size = outputSources.size();
    out.writeInt(size, "outputSourcesSize");
    for (int i = 0; i < size; i++) {
      outputSources.elementAt(i).writeOn(out);
    }
  }

  public static OutputComposite readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    OutputComposite output = null;
    in.startClass();
    String className = in.readClassName();
    try {
      output = (OutputComposite)Class.forName(className).newInstance();
    }
    catch (Exception e) {
      throw new IOException(e.getMessage());
    }

    output.readExternal(in);
    in.endClass();
    return output;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

}
