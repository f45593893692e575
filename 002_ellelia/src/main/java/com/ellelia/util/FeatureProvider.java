package com.ellelia.util;

/**
 * Holds the application's features, one object per type (see {@link AppFeatureProvider}).
 */
public interface FeatureProvider {

  /**
   * @return the first feature that is an instance of <code>featureClass</code>, or
   * <code>null</code>
   */
  <T> T getAppFeature(Class<T> featureClass);

  /**
   * @return the feature for the class named <code>featureClass</code>, or <code>null</code>
   */
  Object getAppFeature(String featureClass);

  void addAppFeature(Object feature);

  void removeAppFeature(Object feature);

  FileEncodingProvider getFileEncodingProvider();
}
