package com.ellelia.simulator.output.view;

import com.ellelia.simulator.util.ExceptionUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Container for settings in OutputFiltersPanel modeling filters' settings
 */
public class OutputFiltersPanelSelection {
  /**
   * Only versions 1 through VERSION can be read back. Raising this requires a matching case in
   * readExternal.
   */
  private final static int VERSION = 1;

  protected String instanceSelection;
  protected String profileSelection;
  protected String outputSelection;

  /**
   * Gets selected instance ID 
   * @return id
   */
  public String getInstanceSelection() {
    return instanceSelection;
  }
  /**
   * Sets selected instance ID
   * @param instanceSelection id
   */
  public void setInstanceSelection(String instanceSelection) {
    this.instanceSelection = instanceSelection;
  }
  /**
   * Gets selected profile ID 
   * @return id
   */
  public String getProfileSelection() {
    return profileSelection;
  }
  /**
   * Sets selected profile ID 
   * @param profileSelection id
   */
  public void setProfileSelection(String profileSelection) {
    this.profileSelection = profileSelection;
  }
  /**
   * Gets selected output ID 
   * @return id
   */
  public String getOutputSelection() {
    return outputSelection;
  }
  /**
   * Sets selected output ID 
   * @param outputSelection id
   */
  public void setOutputSelection(String outputSelection) {
    this.outputSelection = outputSelection;
  }

  /**
   * Used in serialization/deserialization.
   * @param out object holds data to be written
   * @exception java.io.IOException in case of IO error
   */
  public void writeExternal(SerializationOutput out) throws java.io.IOException {
    out.writeIntVersion(VERSION);
    // Field order here must match the read order in readExternal. Each field may be null, meaning
    // "all".
    out.writeUTF(instanceSelection, "instanceSelection", null);
    out.writeUTF(profileSelection, "profileSelection", null);
    out.writeUTF(outputSelection, "outputSelection", null);
  }

  /**
   * Used in serialization/deserialization.
   * @param in input to get load data from
   * @exception java.io.IOException in case of IO error
   */
  public void readExternal(SerializationInput in)  throws java.io.IOException {
    int v = in.readIntVersion();

    // Versions outside the range are rejected before the switch. A version inside the range that
    // has no case is rejected by the default branch.
    if (v < 1 || v > VERSION) {
      throw new UnsupportedVersion(v);
    }

    switch(v) {
      case 1:
        instanceSelection = in.readUTF("instanceSelection", (String) null);
        profileSelection = in.readUTF("profileSelection", (String) null);
        outputSelection = in.readUTF("outputSelection", (String) null);
        break;
      default:
        throw new UnsupportedVersion(v);
    }
  }

  public static OutputFiltersPanelSelection readFrom(SerializationInput in) throws java.io.IOException {
    in.startClass();
    String className = in.readClassName();
    OutputFiltersPanelSelection filterSelection = null;
    try {
      // The class named in the stream is created through its public no-argument constructor. Any
      // failure, including an unknown class, reaches the caller as an IOException.
      filterSelection = (OutputFiltersPanelSelection)Class.forName(className).newInstance();
    } catch (Throwable t) {
      throw ExceptionUtil.convertToIOException(t);
    }

    filterSelection.readExternal(in);
    in.endClass();
    return filterSelection;
  }

  public void writeOn(SerializationOutput out) throws java.io.IOException {
    // The frame is the class name and then the versioned fields. readFrom reads them back in that
    // order.
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }
}
