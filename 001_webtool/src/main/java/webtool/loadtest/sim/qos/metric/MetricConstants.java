/*
 * Looks up localized strings in a resource bundle named after this class for the default locale,
 * delegating to LocalizationUtil with or without data arguments. localeChanged reloads the bundle
 * after the default locale changes.
 */
package webtool.loadtest.sim.qos.metric;

import com.ellelia.util.LocalizationUtil;

import java.util.Locale;
import java.util.ResourceBundle;

class MetricConstants
{
  private static final String NL_METRIC_CONSTANTS = MetricConstants.class.getName();

  private static ResourceBundle bundle = ResourceBundle.getBundle( NL_METRIC_CONSTANTS, Locale.getDefault());

  static String get( String key ) {
    return LocalizationUtil.get( key, bundle, NL_METRIC_CONSTANTS );
  }

  static String get( String key, Object[] data ) {
    return LocalizationUtil.get( key, data, bundle, NL_METRIC_CONSTANTS );
  }

  static final void localeChanged() {
    bundle = ResourceBundle.getBundle( NL_METRIC_CONSTANTS, Locale.getDefault());
  }
}
