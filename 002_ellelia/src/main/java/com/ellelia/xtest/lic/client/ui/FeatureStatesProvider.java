package com.ellelia.xtest.lic.client.ui;

import com.ellelia.xtest.lic.client.internal.FeaturesStates;

/**
 * Gives the feature states of a tool: none is granted in this build.
 */
public class FeatureStatesProvider implements IFeatureStatesProvider
{
  private final FeaturesStates states = new FeaturesStates();

  public FeaturesStates getFeaturesStates()
  {
    return states;
  }
}
