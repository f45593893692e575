package com.ellelia.tool;

/**
 * A key under which actions are filed in the {@link ActionSetManager}: it
 * decides which objects (files, MIME types, names) the actions apply to.
 */
public interface ActionKey {

  /**
   * Returns true if the actions filed under this key apply to the given object.
   */
  public boolean accepts(Object object);

  /**
   * Returns the name of this key.
   */
  public String getName();
}
