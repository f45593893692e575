package com.ellelia.util.criteria;

import com.ellelia.util.HashCodeUtil;

/**
 * Performs a logical AND operation on the results of its left operand and its right operand.
 * The value is true only if both operands return true.
 */
public final class AndExpression implements CriteriaExpression
{
    private final CriteriaExpression _leftOperand;
    private final CriteriaExpression _rightOperand;

    public AndExpression(CriteriaExpression leftOperand, CriteriaExpression rightOperand)
    {
        _leftOperand = leftOperand;
        _rightOperand = rightOperand;
    }

    @Override
    public boolean evaluate(EvaluationContext context)
    {
        // Logical AND requires both operands to evaluate to true; skip 2nd operation if 1st returns false
        if (_leftOperand.evaluate(context) && _rightOperand.evaluate(context)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (o instanceof AndExpression) {
            AndExpression other = (AndExpression)o;
            // Operand order matters: And(a, b) is not equal to And(b, a).
            result = _leftOperand.equals(other._leftOperand) && _rightOperand.equals(other._rightOperand);
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // The class is mixed into the hash so that an And and an Or over the same operands hash
        // differently.
        return HashCodeUtil.hash(AndExpression.class, _leftOperand, _rightOperand);
    }

    @Override
    public String toString()
    {
        return String.format("And(%s, %s)", _leftOperand, _rightOperand);
    }
}
