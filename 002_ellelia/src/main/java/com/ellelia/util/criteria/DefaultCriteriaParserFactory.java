/*
 * Hands each expression text to a new Parser instance; nothing is shared between calls.
 */
package com.ellelia.util.criteria;

/**
 * For creating criteria parsers.
 */
public class DefaultCriteriaParserFactory implements CriteriaParserFactory
{
    @Override
    public CriteriaParser createParser(String expressionText)
    {
        return new Parser(expressionText);
    }
}
