package com.ellelia.util;

import java.io.IOException;

/**
 * An object that writes itself to a {@link SerializationOutput} and reads itself back from a
 * {@link SerializationInput}, in the same order of fields.
 */
public interface ParasoftExternalizable {

  /**
   * Writes the object's state.
   */
  void writeExternal(SerializationOutput out) throws IOException;

  /**
   * Reads the state written by {@link #writeExternal(SerializationOutput)}.
   */
  void readExternal(SerializationInput in) throws IOException, ClassNotFoundException;
}
