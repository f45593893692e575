package com.ellelia.tool;

import java.util.Hashtable;

/**
 * What a tool gets when it is prepared before a run: the item it will be
 * applied to (which preparing may choose or change) and the top-level
 * variable assignments of the run.
 */
public class PrepareContext {

  private Usable item;
  private final Hashtable<String, Object> variables = new Hashtable<String, Object>();

  public PrepareContext() {
  }

  public PrepareContext(Usable item) {
    this.item = item;
  }

  /**
   * Returns the item the tool will be applied to, or null if none is chosen yet.
   */
  public Usable getItem() {
    return item;
  }

  /**
   * Sets the item the tool will be applied to.
   */
  public void setItem(Usable item) {
    this.item = item;
  }

  /**
   * Sets a top-level variable. A null value removes it.
   */
  public void setVariable(String name, Object value) {
    if (value == null) {
      variables.remove(name);
    } else {
      variables.put(name, value);
    }
  }

  /**
   * Returns a top-level variable, or null.
   */
  public Object getVariable(String name) {
    return variables.get(name);
  }
}
