package com.ellelia.ws.wadl;

import com.ellelia.util.Branch;

import java.util.List;

/**
 * 
 * An element of the WADL file that can contain params.
 */
public interface WADLBranch extends Branch {

  /**
   * @return A list of the parameters valid for this element.
   */
  public List<WADLParam> getParams();
}
