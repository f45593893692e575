package com.ellelia.util;

/**
 * Tells which features are available in the running program.
 */
public interface ValidFeaturesDiscriminator {

  /**
   * @return whether the feature (a tool, a plug-in ...) is available
   */
  boolean isValidFeature(Object feature);
}
