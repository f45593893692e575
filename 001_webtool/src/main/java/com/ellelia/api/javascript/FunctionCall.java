package com.ellelia.api.javascript;

/**
 * A call of a function.
 */
public interface FunctionCall extends Node
{
}
