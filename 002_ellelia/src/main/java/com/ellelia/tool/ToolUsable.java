package com.ellelia.tool;

import com.ellelia.api.tool.IToolInput;

/**
 * A tool specific Usable input definition.
 */
public interface ToolUsable extends Usable {

  /**
   * Returns the key value associated with the 
   * specified key as defined in the Tool's wizard 
   * description file.
   * 
   * @param key one of the keys defined in the Tool's wizard file.
   */
  public String getKeyValue(char key);

  /**
   * Returns a class specific object of this Usable.
   */
  public Object getSpecific();

  /**
   * Sets an indicator of whether this allows aliasing in get file.
   * @param allow newly set status
   * @return old status
   */
  public boolean setFileAliasing(boolean allow);

  /**
   * Returns <code>IToolInput</code> interface to the ToolUsable.
   * @return IToolInput interface.
   */
  public IToolInput getToolInput();

}
