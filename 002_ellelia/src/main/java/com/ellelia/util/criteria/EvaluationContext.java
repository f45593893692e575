package com.ellelia.util.criteria;

/**
 * Used to hold values used when evaluating a criteria expression.
 */
public class EvaluationContext
{
    /**
     * Every comparison and pattern match uses this as its left-hand side.
     */
    private final Value _inputValue;

    /**
     * Constructor.
     *
     * @param inputValue The value used in the criteria expression's first result calculation.
     */
    public EvaluationContext(Value inputValue)
    {
        _inputValue = inputValue;
    }

    /**
     * The value used in the criteria expression's first result calculation.
     */
    public Value getInputValue()
    {
        return _inputValue;
    }
}
