package com.ellelia.api.javascript;

/** SKELETON applayer */
public interface UnaryExpression
{
}
