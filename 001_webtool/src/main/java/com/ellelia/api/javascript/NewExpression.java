package com.ellelia.api.javascript;

/**
 * A new expression (new F(...)).
 */
public interface NewExpression extends Node
{
}
