package com.ellelia.api.javascript;

/**
 * A statement that runs depending on a condition (if, while, for).
 */
public interface ConditionalStatement extends Node
{
}
