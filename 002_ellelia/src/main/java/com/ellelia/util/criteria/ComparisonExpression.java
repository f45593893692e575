/*
 * Tests a relation between the context's input value and a fixed right operand. evaluate picks a
 * comparison from the runtime types of both values: string to string, number to number, or mixed,
 * where the string side is parsed as a BigDecimal. The sign of the compareTo result is passed to
 * the ComparisonOperator, and each constant maps that sign to a boolean. A pair it cannot compare
 * yields false for every operator, even NOT_EQUALS. This covers an unparsable string, a null input
 * or any other Value type. equals, hashCode and toString all come from the list returned by
 * getObjectsForEquals.
 */
package com.ellelia.util.criteria;

import com.ellelia.util.HashCodeUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * Given an initial value (on the left) and a second value (on the right),
 * determines whether a specified relation exists between two values.
 */
public class ComparisonExpression implements CriteriaExpression
{
    /**
     * Evaluates the comparison operators that can be used by the {@link ComparisonExpression}.
     */
    public static enum ComparisonOperator
    {
        /**
         * Only the sign of compareToResult matters, so -5 passes just as -1 does.
         */
        LESS_THAN
        {
            @Override
            boolean evaluateCompareToResult(int compareToResult)
            {
                if (compareToResult < 0) {
                    return true;
                }
                else {
                    return false;
                }
            }
        },

        LESS_THAN_OR_EQUALS
        {
            @Override
            boolean evaluateCompareToResult(int compareToResult)
            {
                if (compareToResult <= 0) {
                    return true;
                }
                else {
                    return false;
                }
            }
        },

        EQUALS
        {
            @Override
            boolean evaluateCompareToResult(int compareToResult)
            {
                if (compareToResult == 0) {
                    return true;
                }
                else {
                    return false;
                }
            }
        },

        GREATER_THAN_OR_EQUALS
        {
            @Override
            boolean evaluateCompareToResult(int compareToResult)
            {
                if (compareToResult >= 0) {
                    return true;
                }
                else {
                    return false;
                }
            }
        },

        GREATER_THAN
        {
            @Override
            boolean evaluateCompareToResult(int compareToResult)
            {
                if (compareToResult > 0) {
                    return true;
                }
                else {
                    return false;
                }
            }
        },

        /**
         * Reached only for a comparable pair, so "abc" against 5 still evaluates to false rather
         * than true.
         */
        NOT_EQUALS
        {
            @Override
            boolean evaluateCompareToResult(int compareToResult)
            {
                if (compareToResult != 0) {
                    return true;
                }
                else {
                    return false;
                }
            }
        };

        /**
         * Evaluates the {@code compareToResult} using this {@code ComparisonOperator} and returns true
         * if the compareToResult satisfies this {@code ComparisonOperator}
         */
        abstract boolean evaluateCompareToResult(int compareToResult);
    }

    /**
     * The input side is not stored; it is read from each EvaluationContext, so one expression can
     * be evaluated against many inputs.
     */
    private final ComparisonOperator _operator;
    private final Value _rightOperand;

    public ComparisonExpression(ComparisonOperator operator, Value rightOperand)
    {
        _operator = operator;
        _rightOperand = rightOperand;
    }

    @Override
    public boolean evaluate(EvaluationContext context)
    {
        int compareToResult = 0;
        boolean compared = false;

        // Compare the input value to the right operand
        Value v = context.getInputValue();
        // Two strings are ordered by StringValue's own compareTo, with no numeric parsing.
        if (v instanceof StringValue && _rightOperand instanceof StringValue) {
            compareToResult = ((StringValue)v).compareTo((StringValue)_rightOperand);
            compared = true;

        }
        else if (v instanceof NumberValue && _rightOperand instanceof NumberValue) {
            // Compares numerically through BigDecimal.compareTo, so 2.0 against 2 gives 0 and
            // passes EQUALS.
            compareToResult = ((NumberValue)v).compareTo((NumberValue)_rightOperand);
            compared = true;

        }
        else if (v instanceof StringValue && _rightOperand instanceof NumberValue) {
            // "12.50" parses and compares equal to a right operand of 12.5; "abc" gives null and
            // leaves compared false.
            NumberValue nv = convertToNumberValue((StringValue)v);
            if (nv != null) {
                compareToResult = nv.compareTo((NumberValue)_rightOperand);
                compared = true;
            }

        }
        else if (v instanceof NumberValue && _rightOperand instanceof StringValue) {
            // Mirror of the previous case: here the right operand is the text that must parse for
            // the comparison to happen.
            NumberValue nright = convertToNumberValue((StringValue)_rightOperand);
            if (nright != null) {
                compareToResult = ((NumberValue)v).compareTo(nright);
                compared = true;
            }
        }

        // Values that could not be compared never match
        return compared ? _operator.evaluateCompareToResult(compareToResult) : false;
    }

    private static NumberValue convertToNumberValue(StringValue v)
    {
        NumberValue result;
        try {
            // BigDecimal rejects text such as " 5" or "5x" with NumberFormatException, which
            // becomes a null result instead of propagating.
            result = new NumberValue(new BigDecimal(v.toString()));
        }
        catch (NumberFormatException e) {
           result = null;
        }

        return result;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (o instanceof ComparisonExpression) {
            ComparisonExpression other = (ComparisonExpression)o;
            // Two comparisons are equal when operator and right operand are equal. A subclass that
            // adds state should add it to getObjectsForEquals so that equals and hashCode stay
            // consistent.
            result = getObjectsForEquals().equals(other.getObjectsForEquals());
        }

        return result;
    }

    /**
     * Returns the list of <code>Object</code>s used to calculate {@link #equals(Object)}
     * and {@link #hashCode()}.
     */
    protected List<Object> getObjectsForEquals()
    {
        // toString prints this list, such as [LESS_THAN, 5] for a number operand that prints as 5.
        return Arrays.asList(_operator, _rightOperand);
    }

    @Override
    public int hashCode()
    {
        return HashCodeUtil.hash(getObjectsForEquals());
    }

    @Override
    public String toString()
    {
        return getObjectsForEquals().toString();
    }
}
