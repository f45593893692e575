package com.ellelia.api.internal;

import com.ellelia.api.ICustomConfiguration;

import java.util.Map;

/**
 * A custom configuration as the application keeps it: its values and the version of the
 * extension that saved them.
 */
public interface IInternalCustomConfiguration extends ICustomConfiguration
{
  /** The version of the extension that saved the values. */
  int getVersion();

  /** All values, by key. */
  Map<String, String> getValues();
}
