package com.ellelia.api.message;

import com.ellelia.api.ICustomConfiguration;

/**
 * The configuration of a custom message format (the values the user set for the converter).
 */
public interface ICustomXMLConverterConfiguration extends ICustomConfiguration
{
}
