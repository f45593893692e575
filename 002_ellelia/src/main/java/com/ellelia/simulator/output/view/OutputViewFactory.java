package com.ellelia.simulator.output.view;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.util.WorkingDirectoryProvider;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Class that handles all possible viewers for each test.
 */
public abstract class OutputViewFactory implements ParasoftExternalizable {

  /**
   * This is the only version written. readExternal accepts no other value.
   */
  private static final int version = 1;
  /**
   * Not written by writeExternal, so it must be set again after readFrom.
   */
  protected WorkingDirectoryProvider workingDirProvider;

  /**
   * Gets the names of the appropriate viewers according to test type
   * @return Enumeration of viewer names
   */
  public abstract Enumeration getViewNames();
  /**
   * Abstraction of getting a viewer for the test
   * @param name of the viewer
   * @return Component being a viewer for the test
   */
  public abstract Component getView( String name );
  /**
   *Test viewer factory for emptiness
   */
  public abstract boolean isEmpty();
  public abstract String getName();

  public void setWorkingDirectoryProvider( WorkingDirectoryProvider workingDirProvider ){
    this.workingDirProvider = workingDirProvider;
  }

  /**
   * Method defined by <code>ParasoftExternalizable</code>. Used in serialization/deserialization.
   * @param out object holds data to be written
   * @exception java.io.IOException in case of IO error
   */
  public void writeExternal(SerializationOutput out) throws java.io.IOException {
    out.writeIntVersion(version);
  }

  /**
   * Method defined by <code>ParasoftExternalizable</code>. Used in serialization/deserialization.
   * @param in input to get load data from
   * @exception java.io.IOException in case of IO error
   */
  public void readExternal(SerializationInput in)  throws java.io.IOException, ClassNotFoundException {
    int v = in.readIntVersion();

    // Version 1 has no fields here beyond the version number itself.
    switch(v) {
      case 1:
        break;
      default:
        throw new UnsupportedVersion(v);
    }
  }

  public static OutputViewFactory readFrom(SerializationInput in) throws java.io.IOException, ClassNotFoundException {
    in.startClass();
    String className = in.readClassName();
    OutputViewFactory viewFactory = null;
    try {
      // The class named in the stream needs a public no-argument constructor. Instantiation and
      // access failures become IOException, while ClassNotFoundException passes through as
      // declared.
      viewFactory = (OutputViewFactory)Class.forName(className).newInstance();
    } catch (InstantiationException ie ){
      throw new IOException(ie);
    } catch ( IllegalAccessException iae ){
      throw new IOException(iae);
    }

    viewFactory.readExternal(in);
    in.endClass();
    return viewFactory;
  }

  public void writeOn(SerializationOutput out) throws java.io.IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  protected abstract boolean accept( SimRunnableOutput output );
}
