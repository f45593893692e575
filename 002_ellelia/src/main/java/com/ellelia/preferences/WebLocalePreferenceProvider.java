/*
 * Declares a default locale string and a raw Vector of complete locales, each with a getter and
 * setter.
 */
package com.ellelia.preferences;

import java.util.Vector;

/**
 * The web locale settings.
 */
public interface WebLocalePreferenceProvider
{
  Vector getCompleteLocales();
  void setCompleteLocales(Vector completeLocales);
  String getDefaultLocale();
  void setDefaultLocale(String defaultLocale);
}
