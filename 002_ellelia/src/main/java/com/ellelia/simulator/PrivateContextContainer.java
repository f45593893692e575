package com.ellelia.simulator;

import com.ellelia.simulator.api.PrivateContext;

/**
 * Interface implemented by Simulator Agent wishing to propagate a context to a
 * service provider.
 * 
 */
public interface PrivateContextContainer {
  /**
   * Sets private context
   * 
   * @param context private context
   */
  public void setPrivateContext( PrivateContext context );
  
  /**
   * Retreives private context
   * 
   * @return private context
   */
  public PrivateContext getPrivateContext();
}
