package com.ellelia.api;

/**
 * User code that converts between the messages of a custom transport and the messages the tools
 * work with. The application only finds and creates the converter by its class name; the stub's
 * listener hands messages to it.
 */
public interface ICustomMessageConverter
{
}
