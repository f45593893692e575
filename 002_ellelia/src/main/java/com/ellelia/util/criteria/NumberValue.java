/*
 * Numeric criteria value wrapping a BigDecimal. It orders by numeric value but, when built from
 * text, keeps the exact original string for display.
 */
package com.ellelia.util.criteria;

import java.math.BigDecimal;

/**
 * Mathematical value represented as an integer or decimal number.
 */
public class NumberValue implements Comparable<NumberValue>, Value
{
    public static NumberValue createValue(String val)
    {
        // Malformed text throws NumberFormatException; the raw string is kept so "1.50" prints
        // exactly as written.
        BigDecimal n = new BigDecimal(val);
        return new NumberValue(n, val);
    }

    private final BigDecimal _value;
    private final String _numberString;

    public NumberValue(BigDecimal value)
    {
        this(value, null);
    }

    private NumberValue(BigDecimal value, String numberString)
    {
        _value = value;
        _numberString = numberString;
    }

    @Override
    public int compareTo(NumberValue o)
    {
        return _value.compareTo(o._value);
    }

    @Override
    public String toString()
    {
        // A value built from a BigDecimal alone prints in plain notation, never in scientific
        // form.
        return _numberString != null ? _numberString : _value.toPlainString();
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (o instanceof NumberValue) {
            NumberValue other = (NumberValue)o;
            // BigDecimal.equals counts scale, so 2.0 and 2.00 are unequal here even though
            // compareTo returns 0.
            return _value.equals(other._value);
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        return _value.hashCode();
    }
}
