package com.ellelia.tool;

import com.ellelia.util.FillwildException;
import com.ellelia.util.WildExpander;

/**
 * Adapts a ToolUsable to a WildExpander, expanding wild points
 * from the key values of the ToolUsable.
 */
class ToolUsableWildAdaptor implements WildExpander {

  /**
   * Associated ToolUsable info
   */
  protected ToolUsable toolUsable;

  /**
   * Creates an adaptor to ToolUsable.
   * @param aToolUsable A ToolUsable to be adapted.
   */
  ToolUsableWildAdaptor(ToolUsable aToolUsable) {
    toolUsable = aToolUsable;
  }

  /**
   * Provides wild point expansion
   */
  public String expand(char letter, String index) throws FillwildException {
    // The index argument is ignored. Only the letter selects the value.
    String value = toolUsable.getKeyValue(letter);
    //if the toolUsable can provide the info use it
    if (value != null) {
      return value;
    } else { //otherwise
      throw new FillwildException(letter);
    }
  }
}
