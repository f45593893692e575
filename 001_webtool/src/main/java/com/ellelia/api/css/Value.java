package com.ellelia.api.css;

/**
 * A value of a style declaration.
 */
public interface Value extends Node
{
}
