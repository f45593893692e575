package com.ellelia.xtest.common.preferences;

/** SKELETON applayer */
public class ParasoftPreferenceStore
{
}
