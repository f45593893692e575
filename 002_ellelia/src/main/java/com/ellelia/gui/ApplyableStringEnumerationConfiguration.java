/*
 * Holds a string setting picked from a list of choices. The choices are transient and never
 * written, so after reading only the chosen string is restored, and init must be called again to
 * supply the name and choices. Equality adds a comparison of the chosen string to the superclass
 * test.
 */
package com.ellelia.gui;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

/**
 * A string setting chosen from a list of choices. Only the chosen string is stored; the name
 * and the choices are set again through init after reading.
 */
public class ApplyableStringEnumerationConfiguration extends AbstractApplyableConfiguration {
  private static final int VERSION = 1;

  private String string;
  /**
   * Starts as an empty array, and init turns a null argument into an empty array, so getChoices
   * does not return null through these paths.
   */
  private transient String[] choices = new String[0];

  public ApplyableStringEnumerationConfiguration() {
  }

  public ApplyableStringEnumerationConfiguration(String string) {
    this.string = string;
  }

  public void init(String name, String[] choices) {
    super.init(name);
    this.choices = (choices == null) ? new String[0] : choices;
  }

  public String getString() {
    return string;
  }

  public void setString(String string) {
    this.string = string;
  }

  public String[] getChoices() {
    return choices;
  }

  public Component createControl(Branch parentBranch) {
    return new ApplyableStringEnumerationConfigurationControl(this, parentBranch);
  }

  public void writeExternal(SerializationOutput out) throws IOException {
    // The order here, version byte, superclass data, then the string, must match readExternal
    // exactly.
    out.writeByteVersion(VERSION);
    super.writeExternal(out);
    out.writeUTF(string, "string");
  }

  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();
    // Only version 1 is accepted; a stream with a later or lower version throws UnsupportedVersion
    // before any other field is read.
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(in);
    string = in.readUTF("string");
  }

  public boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    ApplyableStringEnumerationConfiguration other = (ApplyableStringEnumerationConfiguration)obj;
    // Two null strings count as equal; a null and a non-null string do not.
    return (string == null) ? other.string == null : string.equals(other.string);
  }
}
