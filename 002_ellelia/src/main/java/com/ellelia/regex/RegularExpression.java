package com.ellelia.regex;

/**
 * RegularExpression
 */
public abstract class RegularExpression {
}
