package com.ellelia.api.javascript;

/**
 * A declaration of a variable or function.
 */
public interface Declaration extends Node
{
}
