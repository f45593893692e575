package com.ellelia.util.criteria;

import java.text.ParseException;

/**
 * Parses a criteria expression into a {@link CriteriaExpression} object that can be used to evaluate a
 * criteria has been met.
 *
 * @see CriteriaParserFactory
 */
public interface CriteriaParser
{
    /**
     * Parses the criteria expression and returns a {@link ParsedExpression} object.
     *
     * @return The {@link ParsedExpression} object.
     * @throws ParseException If there is any error parsing the expression text.
     */
    public ParsedExpression parse() throws ParseException;
}
