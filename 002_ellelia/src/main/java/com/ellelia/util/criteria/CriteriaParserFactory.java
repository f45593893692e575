package com.ellelia.util.criteria;

/**
 * Used to create criteria parsers.
 */
public interface CriteriaParserFactory
{
    /**
     * Creates a criteria parser used to parse the given criteria expression text.
     * @return The criteria parser.
     */
    public CriteriaParser createParser(String expressionText);
}
