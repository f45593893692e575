package com.ellelia.xtest.lic.client.ui;

/** SKELETON applayer */
public class FeatureStatesProvider
{
}
