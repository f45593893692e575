package com.ellelia.util.criteria;

/**
 * Represents an expression made up of criteria.
 */
public interface CriteriaExpression
{
    /**
     * Evaluates the criteria expression within the context of the given evaluation context.
     *
     * @param context used to evaluate the criteria.
     * @return {@code true} if the criteria is met, otherwise {@code false}.
     */
    public boolean evaluate(EvaluationContext context);
}
