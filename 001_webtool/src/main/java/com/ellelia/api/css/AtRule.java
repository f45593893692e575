package com.ellelia.api.css;

/**
 * An at-rule of a style sheet (@import, @media and the like).
 */
public interface AtRule extends Node
{
}
