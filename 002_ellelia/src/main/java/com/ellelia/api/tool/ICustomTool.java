package com.ellelia.api.tool;

/**
 * User code of a custom tool. The application finds and creates it by the class name in the
 * tool's configuration, and calls the method the configuration names on it.
 */
public interface ICustomTool
{
}
