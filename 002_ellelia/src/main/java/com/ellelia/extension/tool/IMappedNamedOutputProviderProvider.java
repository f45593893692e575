package com.ellelia.extension.tool;

import com.ellelia.tool.NamedToolOutputProvider;

/**
 * This interface describes an object that can be used to map keys to 
 * providers that can be used to yield Tools that will be used to run the
 * outputs.
 */
public interface IMappedNamedOutputProviderProvider {

  /**
   * Get the mapped output provider for the given key.  Will return null in
   * the event of an unknown key value.
   * 
   * @param key The key to match up with a provider.
   * @return The provider or null if the key is not matched to a provider.
   */
  public NamedToolOutputProvider getProvider(String key);
}
