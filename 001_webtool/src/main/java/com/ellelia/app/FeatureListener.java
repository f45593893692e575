package com.ellelia.app;

/** SKELETON applayer */
public interface FeatureListener
{
}
