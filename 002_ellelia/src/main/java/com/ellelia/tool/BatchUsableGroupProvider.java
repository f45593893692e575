package com.ellelia.tool;

/**
 * A batch item that expands into a group of children while a batch runs, and
 * names them (for example "site"/"pages").
 */
public interface BatchUsableGroupProvider {

  /**
   * Returns the number of children this group expands into.
   */
  public int getGroupSize();

  /**
   * Returns the term for the group, singular or plural.
   */
  public String getGroupName(boolean plural);

  /**
   * Returns the term for the children of the group, singular or plural.
   */
  public String getChildrenName(boolean plural);
}
