/*
 * Holds the instance, profile and tree settings for the output filter view, and reads and writes
 * them in a versioned, class-tagged format. The setters turn empty strings into null, so null
 * always means all instances or all profiles. writeOn writes the class name and then the version,
 * instance, profile and tree config; readExternal must read them back in that same order. readFrom
 * creates the named class through its no-argument constructor before reading the fields.
 */
package com.ellelia.simulator.output.view.filter;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class OutputFilterViewConfig implements ParasoftExternalizable { 
  

  /**
   * Written first by writeExternal; readExternal rejects any other value.
   */
  private static final int VERSION = 1;

  protected String _selectedInstance;
  protected String _selectedProfile;
  protected FilterTreeViewConfig _treeViewConfig = new FilterTreeViewConfig();
  
  public OutputFilterViewConfig() {}

  public void setSelectedInstance(String selectedInstance) {
    _selectedInstance = normalize(selectedInstance);
  }

  public String getSelectedInstance() {
    return _selectedInstance;
  }

  public void setSelectedProfile(String selectedProfile) {
    _selectedProfile = normalize(selectedProfile);
  }

  public String getSelectedProfile() {
    return _selectedProfile;
  }

  public FilterTreeViewConfig getFilterTreeViewConfig() {
    return _treeViewConfig;
  }

  public void setFilterTreeViewConfig(FilterTreeViewConfig treeViewConfig) {
    _treeViewConfig = treeViewConfig;
  }
  
  /**
   * An empty string becomes null; every other value, null included, is returned as is.
   */
  private String normalize(String value) {
    if(value != null && value.length() == 0) return null;
    return value;
  }
  
  /**
   * com.ellelia.util.ParasoftExternalizable
   */
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    if (version < 1 || version > 1) throw new UnsupportedVersion(version);
    switch (version) {
      case 1: {
        setSelectedInstance(in.readUTF("selectedInstance"));
        setSelectedProfile(in.readUTF("selectedProfile"));
        _treeViewConfig = FilterTreeViewConfig.readFrom(in);
        break;
      }
      default: {
        throw new UnsupportedVersion(version);
      }
    }
    
  }

  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
    out.writeUTF(_selectedInstance, "selectedInstance");
    out.writeUTF(_selectedProfile, "selectedProfile");
    _treeViewConfig.writeOn(out);
  }

  public static OutputFilterViewConfig readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    OutputFilterViewConfig config = null;
    in.startClass();
    String className = in.readClassName();
    try {
      // The named class needs an accessible no-argument constructor. Any failure, such as an
      // unknown class, becomes an IOException carrying only the message.
      config = (OutputFilterViewConfig) Class.forName(className).newInstance();
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    config.readExternal(in);
    in.endClass();
    return config;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }
  
  /**
   * end of com.ellelia.util.ParasoftExternalizable
   */
  
}
