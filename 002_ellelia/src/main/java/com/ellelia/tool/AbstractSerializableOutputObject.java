package com.ellelia.tool;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;

/**
 * All classes in Tool that want to be serializable should extend this class.
 *
 * @see Branch
 */
public abstract class AbstractSerializableOutputObject implements Branch {

  /**
   * Outer version, written by writeOn and checked by readFrom. It is separate from the byte
   * version written by writeExternal.
   */
  private final static int VERSION = 1;

  //============== Editor Serialization ===================

  /**
  * Instances of this class indirectly reference the tool that contains them.
  * This allows us to get to a tool's directory from an instance of this class.
  */
  protected transient ToolReference _toolReference;

  // used to provide the reference to subclasses which have to create one from this class
  private transient ToolReferenceOutputProvider _referenceOutputProvider;

  /**
   * readFrom creates instances through this no-argument constructor. _toolReference stays null
   * until readFrom assigns the parent.
   */
  public AbstractSerializableOutputObject() {
  }

  /**
   * Construct a serializable OutObj.
   *
   * @param toolReference ToolReference that owns the input
   */
  public AbstractSerializableOutputObject(ToolReference toolReference) {
    _toolReference = toolReference;
  }

  /**
   * The layout is the int version, then the class name, then the subclass data. readFrom reads
   * these in the same order.
   */
  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);

    out.writeIntVersion(VERSION);
    out.writeClassName();

    writeExternal(out);

    out.endClass();
  }

  /**
   * Overrides must write exactly what the matching readExternal reads.
   */
  protected void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(1);
  }

  /**
   * Builds the subclass named in the stream, so every subclass needs an accessible no-argument
   * constructor. A name that is not such a subclass ends in ClassCastException.
   */
  public static AbstractSerializableOutputObject readFrom(SerializationInput in, ToolReference parent)
                                                          throws IOException, ClassNotFoundException {
    in.startClass();

    int tver = in.readIntVersion();
    if (tver != VERSION) {
      throw new UnsupportedVersion(tver);
    }

    // This extracts the class name so as the sub-class can be instantiated
    String name = in.readClassName();

    // Create our appropriate Output serializable object, named in the stream, then read the rest of our info
    AbstractSerializableOutputObject provider;
    try {
      Class<?> theClass = Class.forName(name);
      provider = (AbstractSerializableOutputObject) theClass.newInstance();
    } catch (InstantiationException e) {
      // Instantiation failures are reported as IOException carrying only the original message.
      throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }

    // Give the child a reference to its parent - we are then free to create children of our own...
    provider._toolReference = parent;
    provider.readExternal(in);
    in.endClass();

    return provider;
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {

    byte version = in.readByteVersion();

    // Only byte version 1 is accepted.
    if (version < 1 || version > 1) {
      throw new UnsupportedVersion(version);
    }

    switch(version) {
      case 1:
             break;
      default:
              throw new UnsupportedVersion(version);
    } // switch
  }

  //========= Begin Branch interface implementation
  /**
  * Implementation of Branch interface.
  * Returns the tool reference which is the parent branch:
  */
  public Branch getParentBranch() {
    return _toolReference;
  }

  /**
  * Derived classes must implement this method to get an Iterator of OutputProvider objects.
  */
  abstract public Iterator<OutputProvider> getOutputProviders();

  /**
   * Enables lazy instantiation of client objects
   * @return the singular reference to this object created by this provider
   */
  protected ToolReferenceOutputProvider getReferenceOutputProvider(String name) {
    // Created once, on the first call. Later calls return the same instance whatever name they
    // pass.
    if (_referenceOutputProvider == null) {
      _referenceOutputProvider = new ToolReferenceOutputProvider(_toolReference, name);
    }

    return _referenceOutputProvider;
  }

}
