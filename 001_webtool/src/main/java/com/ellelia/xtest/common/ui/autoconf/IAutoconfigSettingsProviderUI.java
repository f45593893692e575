package com.ellelia.xtest.common.ui.autoconf;

/** SKELETON applayer */
public interface IAutoconfigSettingsProviderUI
{
}
