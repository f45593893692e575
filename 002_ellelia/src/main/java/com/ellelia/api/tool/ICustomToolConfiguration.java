package com.ellelia.api.tool;

import com.ellelia.api.ICustomConfiguration;

/**
 * The configuration of a custom tool: the values the user set for it.
 */
public interface ICustomToolConfiguration extends ICustomConfiguration
{
}
