package com.ellelia.xtest.lic.client.ui;

import com.ellelia.xtest.lic.client.internal.FeaturesStates;

/**
 * Gives the licence feature states to show to the user.
 */
public interface IFeatureStatesProvider
{
  FeaturesStates getFeaturesStates();
}
