package com.ellelia.api.javascript;

/**
 * An expression with one operand.
 */
public interface UnaryExpression extends Node
{
}
