package com.ellelia.tool;

/**
 * A tool whose outputs can be copied into a serializable output object, so a
 * reference to the tool can keep outputs of its own.
 */
public interface SerializableOutputObjectProvider {

  /**
   * Returns the serializable output object for the given reference to this
   * tool, creating it if the reference holds none.
   */
  public AbstractSerializableOutputObject getSerializableOutputObject(ToolReference toolReference);
}
