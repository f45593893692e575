package com.ellelia.util.criteria;

import com.ellelia.util.HashCodeUtil;

/**
 * Performs a logical OR operation on the results of its left operand and its right operand.
 * The value is true if at least one operand returns true.
 */
public final class OrExpression implements CriteriaExpression
{
    private final CriteriaExpression _leftOperand;
    private final CriteriaExpression _rightOperand;

    public OrExpression(CriteriaExpression leftOperand, CriteriaExpression rightOperand)
    {
        _leftOperand = leftOperand;
        _rightOperand = rightOperand;
    }

    @Override
    public boolean evaluate(EvaluationContext context)
    {
        // Logical OR requires only one operator to evaluate to true
        if (!_leftOperand.evaluate(context) && !_rightOperand.evaluate(context)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (o instanceof OrExpression) {
            OrExpression other = (OrExpression)o;
            // Operand order matters: Or(a, b) is not equal to Or(b, a).
            result = _leftOperand.equals(other._leftOperand) && _rightOperand.equals(other._rightOperand);
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Including the class keeps Or and And over the same operands apart.
        return HashCodeUtil.hash(OrExpression.class, _leftOperand, _rightOperand);
    }

    @Override
    public String toString()
    {
        return String.format("Or(%s, %s)", _leftOperand, _rightOperand);
    }
}
