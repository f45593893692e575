/*
 * Tests the input value's text against the right operand's text as a wildcard pattern through
 * StringUtil.matches. Both values are turned into strings first, so a number input is matched by
 * its printed form.
 */
package com.ellelia.util.criteria;

import com.ellelia.util.StringUtil;

/**
 * Returns true if the input value matches the wildcard pattern given by the right operand.
 *
 * @see StringUtil#matches(String, String)
 */
public final class LikeExpression implements CriteriaExpression
{
    private final Value _rightOperand;

    public LikeExpression(Value rightOperand)
    {
        _rightOperand = rightOperand;
    }

    @Override
    public boolean evaluate(EvaluationContext context)
    {
        Value inputValue = context.getInputValue();
        // A null input value throws NullPointerException here, whereas ComparisonExpression
        // returns false.
        return StringUtil.matches(inputValue.toString(), _rightOperand.toString());
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (o instanceof LikeExpression) {
            LikeExpression other = (LikeExpression)o;
            result = _rightOperand.equals(other._rightOperand);
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // The hash uses the operand alone, which agrees with equals comparing only the operand.
        return _rightOperand.hashCode();
    }

    @Override
    public String toString()
    {
        return String.format("Like(%s)", _rightOperand);
    }
}
