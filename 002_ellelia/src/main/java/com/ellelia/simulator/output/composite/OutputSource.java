/*
 * Describes one output entry within a composite: an id that doubles as a file path, a display
 * title, an optional loader and the loaded simulation output. Identity rests on the id alone, and
 * path conversion and display depend on the owning composite's configuration and relative-path
 * flag. Only id, title and loader are streamed; the composite link comes back when the composite
 * re-adds the source during its own read.
 */
package com.ellelia.simulator.output.composite;

import com.ellelia.file.FileUtil;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.composite.view.OutputSourceView;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;

public class OutputSource implements ParasoftExternalizable {

  private static final int version = 1;

  protected String id;
  protected String title;
  protected OutputLoader loader;
  protected OutputComposite composite;

  protected SimulationOutput output;

  public OutputSource() {
  }

  /**
   * Both id and title start as the output's id.
   */
  public OutputSource(SimulationOutput output, OutputComposite composite) {
    this.output = output;
    this.composite = composite;
    this.id = output.getID();
    this.title = output.getID();
  }

  public String getID() {
    return id;
  }

  public void setID(String id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setOutput(SimulationOutput output) {
    this.output = output;
  }

  public SimulationOutput getOutput() {
    return output;
  }

  public void setComposite(OutputComposite composite) {
    this.composite = composite;
  }

  public OutputComposite getComposite() {
    return composite;
  }

  public OutputLoader getLoader() {
    return loader;
  }

  public void setLoader(OutputLoader loader) {
    this.loader = loader;
  }

  public OutputSourceView getView() {
    return new OutputSourceView(this);
  }

  /**
   * Equality and hash use only the id, so id must be non-null, and changing it while the source
   * sits in a hashed collection loses it there.
   */
  @Override
  public boolean equals(Object other) {
    boolean status = false;

    if (other instanceof OutputSource) {
      if (((OutputSource)other).getID().equals(getID())) {
        status = true;
      }
    }

    return status;
  }

  @Override
  public int hashCode() {
    return getID().hashCode();
  }

  @Override
  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    switch (version) {
      case 1:
        id = in.readUTF("id");
        title = in.readUTF("title");
        // A boolean comes before the loader so that a missing loader round-trips as null;
        // writeExternal writes the same flag.
        if (in.readBoolean("loader")) {
          loader = OutputLoader.readFrom(in);
        }
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  @Override
  public synchronized void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(version);
    out.writeUTF(id, "id");
    out.writeUTF(title, "title");
    if (loader != null) {
      out.writeBoolean(true, "loader");
      loader.writeOn(out);
    }
    else {
      out.writeBoolean(false, "loader");
    }
  }

  public static OutputSource readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    OutputSource source = null;
    in.startClass();
    String className = in.readClassName();
    try {
      source = (OutputSource)Class.forName(className).newInstance();
    }
    catch (Exception e) {
      throw new IOException(e.getMessage());
    }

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

  /**
   * Needs a composite. When the composite's flag is set, the stored id is shown relative to the
   * base location; otherwise it is shown unchanged.
   */
  public String getDisplayID() {
    String displayID = this.id;
    if (composite.getIsRelativePath()) {
      displayID = convertToRelative(id);
    }
    return displayID;
  }

  public String convertToRelative(String absPath) {
    String relPath = null;
    BaseLocation base = composite.getConfiguration().getBaseLocation();
    // The flag passed to FileUtil.resolveFileName is true here and false in convertToAbsolute; the
    // base directory is the file part of the base location's URL.
    relPath = FileUtil.resolveFileName(true, new File(base.getURL().getFile()), new File(absPath));
    return relPath;
  }

  public String convertToAbsolute(String relPath) {
    File pathTest = new File(relPath);
    // Absolute input is returned as is, so calling this twice leaves the path unchanged.
    if (!pathTest.isAbsolute()) {
      BaseLocation base = composite.getConfiguration().getBaseLocation();
      return FileUtil.resolveFileName(false, new File(base.getURL().getFile()), new File(relPath));
    }
    return relPath;
  }

}
