/*
 * Criteria expression that accepts every input without reading the context. All instances are
 * equal and share the class's hash.
 */
package com.ellelia.util.criteria;

/**
 * Returns true regardless of the input argument.
 */
public final class MatchAnyExpression implements CriteriaExpression
{
    @Override
    public boolean evaluate(EvaluationContext context)
    {
        return true;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = (o instanceof MatchAnyExpression);
        return result;
    }

    @Override
    public int hashCode()
    {
        return MatchAnyExpression.class.hashCode();
    }

    @Override
    public String toString()
    {
        return "MatchAny";
    }
}
