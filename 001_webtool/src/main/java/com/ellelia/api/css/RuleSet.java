package com.ellelia.api.css;

/**
 * A rule set of a style sheet: selectors with their declarations.
 */
public interface RuleSet extends Node
{
}
