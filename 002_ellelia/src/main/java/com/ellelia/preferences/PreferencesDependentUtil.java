package com.ellelia.preferences;

/** SKELETON applayer */
public class PreferencesDependentUtil
{
}
