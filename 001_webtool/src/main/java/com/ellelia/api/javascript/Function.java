package com.ellelia.api.javascript;

/**
 * A function declaration.
 */
public interface Function extends Node
{
}
