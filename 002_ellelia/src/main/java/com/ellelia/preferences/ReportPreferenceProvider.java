/*
 * Declares lookup of a report configuration by name, iteration over all of them, and replacing
 * them from a Vector.
 */
package com.ellelia.preferences;

import java.util.Iterator;
import java.util.Vector;

/**
 * The report settings.
 */
public interface ReportPreferenceProvider
{
  ReportConfigPreferenceProvider getConfiguration(String name);
  Iterator getConfigurations();
  void setConfigurations(Vector harvestSettings);
}
