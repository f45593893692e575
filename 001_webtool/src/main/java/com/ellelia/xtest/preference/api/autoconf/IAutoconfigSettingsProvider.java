package com.ellelia.xtest.preference.api.autoconf;

/** SKELETON applayer */
public interface IAutoconfigSettingsProvider
{
}
