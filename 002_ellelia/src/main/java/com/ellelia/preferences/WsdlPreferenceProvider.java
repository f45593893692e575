package com.ellelia.preferences;

/** SKELETON applayer */
public interface WsdlPreferenceProvider
{
}
