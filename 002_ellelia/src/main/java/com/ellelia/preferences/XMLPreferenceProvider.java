/*
 * Declares whether XML views expand everything, an expansion depth, and whether parameterization
 * is shown; both flags are read through should methods.
 */
package com.ellelia.preferences;

/**
 * The settings of the XML views.
 */
public interface XMLPreferenceProvider
{
  void setExpandAll(boolean expandAll);
  int getExpansionDepth();
  void setExpansionDepth(int expandDepth);
  void setVisualizeParameterization(boolean visualizeParameterization);
  boolean shouldExpandAll();
  boolean shouldVisualizeParameterization();
}
