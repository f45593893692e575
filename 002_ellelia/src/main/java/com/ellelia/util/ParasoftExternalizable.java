package com.ellelia.util;

import java.io.IOException;
import java.io.Serializable;

/**
 * An object that writes itself to a {@link SerializationOutput} and reads itself back from a
 * {@link SerializationInput}, in the same order of fields. Such objects can also be passed
 * where Serializable objects are expected (for instance to remote agents).
 */
public interface ParasoftExternalizable extends Serializable {

  /**
   * Writes the object's state.
   */
  void writeExternal(SerializationOutput out) throws IOException;

  /**
   * Reads the state written by {@link #writeExternal(SerializationOutput)}.
   */
  void readExternal(SerializationInput in) throws IOException, ClassNotFoundException;
}
