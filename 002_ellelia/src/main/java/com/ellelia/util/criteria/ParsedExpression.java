/*
 * Immutable pairing of the source text with the expression tree a CriteriaParser built from it.
 */
package com.ellelia.util.criteria;

import com.ellelia.util.HashCodeUtil;

/**
 * Represents a criteria expression string and its corresponding criteria expression.
 *
 * @see CriteriaParser#parse() 
 */
public final class ParsedExpression
{
    private final String _expressionText;
    private final CriteriaExpression _expression;

    public ParsedExpression(
        String expressionText, CriteriaExpression expression)
    {
        _expressionText = expressionText;
        _expression = expression;
    }

    public String getExpressionText()
    {
        return _expressionText;
    }

    public CriteriaExpression getExpression()
    {
        return _expression;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (o instanceof ParsedExpression) {
            ParsedExpression other = (ParsedExpression)o;
            // Both the text and the tree must match, so two texts that parse to equal trees are
            // still unequal when the text differs. A null text in this object throws
            // NullPointerException here.
            result = _expressionText.equals(other._expressionText) && _expression.equals(other._expression);
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Combines the same two fields that equals compares, so equal instances hash alike.
        return HashCodeUtil.hash(_expressionText, _expression);
    }
}
