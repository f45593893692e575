package com.ellelia.api.javascript;

/**
 * An expression with two operands.
 */
public interface BinaryExpression extends Node
{
}
