package com.ellelia.api.message;

import com.ellelia.api.ScriptingContext;

/**
 * The context a custom converter runs in: the scripting context of the running test plus the
 * converter's configuration.
 */
public interface IConversionContext extends ScriptingContext
{
  /** The configuration of the converter. */
  ICustomXMLConverterConfiguration getConfiguration();
}
