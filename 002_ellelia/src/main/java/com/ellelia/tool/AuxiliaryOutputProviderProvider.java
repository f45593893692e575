package com.ellelia.tool;

/**
 * An object (usually a tool) that owns the {@link AuxiliaryOutputProvider}
 * shared by its output providers.
 */
public interface AuxiliaryOutputProviderProvider {

  /**
   * Returns the auxiliary output provider, or null if there is none.
   */
  public AuxiliaryOutputProvider getAuxiliaryOutputProvider();

  /**
   * Sets the auxiliary output provider.
   */
  public void setAuxiliaryOutputProvider(AuxiliaryOutputProvider provider);
}
