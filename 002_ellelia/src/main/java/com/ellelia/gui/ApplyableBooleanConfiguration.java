/*
 * Holds one boolean setting plus an inverted flag and two transient description strings, and
 * creates an ApplyableBooleanConfigurationControl to edit it. The control reads the descriptions
 * to choose between radio buttons and a checkbox, and uses the inverted flag to flip what it
 * shows. Serialization writes a byte version, then the superclass state, then inverted, then bool,
 * and readExternal consumes them in that same order.
 */
package com.ellelia.gui;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

public class ApplyableBooleanConfiguration extends AbstractApplyableConfiguration
{
  /**
   * Version 2 streams carry the inverted flag; version 1 streams have only bool after the
   * superclass state.
   */
  private static final int VERSION = 2;
  private boolean bool;
  private boolean inverted = false;
  /**
   * The descriptions are transient and are not written by writeExternal, so after reading they
   * stay null until init or the setters supply them.
   */
  private transient String firstDescription;
  private transient String secondDescription;
  
  public ApplyableBooleanConfiguration() { }
  
  public ApplyableBooleanConfiguration(boolean bool) {
    this(bool, false);
  }
  
  public ApplyableBooleanConfiguration(boolean bool, boolean inverted) {
    this.bool = bool;
    this.inverted = inverted;
  }
  
  public boolean getValue() {
    return this.bool;
  }

  public void setValue(boolean bool) {
    this.bool = bool;
  }

  public Component createControl(Branch parentBranch) {
    return new ApplyableBooleanConfigurationControl(this, parentBranch);
  }

  public void writeExternal(SerializationOutput out) throws IOException
  {
    // This write order must match readExternal exactly, because fields are read back in sequence.
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    out.writeBoolean(this.inverted, "inverted");
    out.writeBoolean(this.bool, "bool");
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    if ((version > VERSION) || (version < 1))
      throw new UnsupportedVersion(version);
    super.readExternal(in);
    // The cases fall through: version 2 reads inverted and continues, and version 1 reads nothing
    // here, so inverted keeps its current value (false for a new instance).
    switch (version) {
    case 2:
      this.inverted = in.readBoolean("inverted");
    case 1:
    }
    this.bool = in.readBoolean("bool");
  }

  public String getFirstDescription() {
    return this.firstDescription;
  }

  public void setFirstDescription(String firstDescription) {
    this.firstDescription = firstDescription;
  }

  public String getSecondDescription() {
    return this.secondDescription;
  }

  public void setSecondDescription(String secondDescription) {
    this.secondDescription = secondDescription;
  }

  public void init(String name, String first, String second) {
    super.init(name);
    this.firstDescription = first;
    this.secondDescription = second;
  }

  public boolean isInverted()
  {
    return this.inverted;
  }

  public boolean equals(Object obj)
  {
    if (!(super.equals(obj)))
      return false;
    ApplyableBooleanConfiguration other = (ApplyableBooleanConfiguration)obj;
    // The descriptions are not compared, so two configurations that differ only in labels are
    // equal.
    if ((this.inverted == other.inverted) && 
      (this.bool == other.bool)) return true;
    return false;
  }
}
