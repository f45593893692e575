package com.ellelia.tool;

import java.util.Iterator;

/**
 * An object offering several output providers, for example a tool with
 * separate outputs for requests and responses.
 */
public interface OutputProviderProvider {

  /**
   * Returns the output providers of this object.
   */
  public Iterator<OutputProvider> getOutputProviders();
}
