package com.ellelia.util;

/**
 * Static access to the application's features: objects registered once (managers, plug-ins,
 * interfaces to other parts) and looked up by type from anywhere. The application installs its
 * {@link FeatureProvider} with {@link #setProvider(FeatureProvider)}; until then a
 * {@link DefaultFeatureProvider} is used.
 */
public class AppFeatureProvider {

  private static volatile FeatureProvider _provider = new DefaultFeatureProvider();

  private AppFeatureProvider() {}

  /**
   * Installs the provider that holds the features.
   */
  public static void setProvider(FeatureProvider provider) {
    _provider = provider != null ? provider : new DefaultFeatureProvider();
  }

  /**
   * @return the installed provider
   */
  public static FeatureProvider getProvider() {
    return _provider;
  }

  /**
   * @return the first feature that is an instance of <code>featureClass</code>, or
   * <code>null</code>
   */
  public static <T> T getAppFeature(Class<T> featureClass) {
    return _provider.getAppFeature(featureClass);
  }

  /**
   * @return the feature for the class named <code>featureClass</code>, or <code>null</code>
   */
  public static Object getAppFeature(String featureClass) {
    return _provider.getAppFeature(featureClass);
  }

  public static void addAppFeature(Object feature) {
    _provider.addAppFeature(feature);
  }

  public static void removeAppFeature(Object feature) {
    _provider.removeAppFeature(feature);
  }

  public static FileEncodingProvider getFileEncodingProvider() {
    return _provider.getFileEncodingProvider();
  }
}
