package com.ellelia.util.criteria;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * {@code Criteria} expression, which matches a {@code Value} against a
 * regular expression.
 *
 */
public class RegexExpression implements CriteriaExpression {
    // The regular expression pattern.
    private final Regex _regex;

    /**
     * Constructor.
     *
     * @param regex The regular expression used to test the input value.
     */
    public RegexExpression(Regex regex) {
        _regex = regex;
    }

    /**
     * Evaluates the expression.
     *
     * @return {@code true} if the regular expression is found in the input
     *      value of the given context.
     */
    @Override
    public boolean evaluate(EvaluationContext context) {
        boolean result = false;
        Value leftOperand = context.getInputValue();

        Pattern pattern;
        try {
            // A pattern that fails to compile makes the expression false instead of throwing. The
            // parser compiles every regex it creates, so such a pattern is already rejected at
            // parse time.
            pattern = _regex.compile();
        } catch (PatternSyntaxException e) {
            pattern = null;
        }

        // Uses find() rather than matches(), so /b/ is true for "abc"; anchor the pattern with ^
        // and $ to match the whole value. The value is matched through its toString form.
        if (pattern != null) {
            // A match anywhere in the input is sufficient.
            result = pattern.matcher(leftOperand.toString()).find();
        }

        return result;
    }

    /**
     * Determines whether two {@code RegexExpression} objects have the same
     * regular expression.
     *
     * @return {@code true} if the expression properties are identical.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof RegexExpression) {
            RegexExpression other = (RegexExpression) o;
            result = _regex.equals(other._regex);
        }
        return result;
    }

    /**
     * Returns the hash code of the regular expression.
     *
     * @return This object's hash code.
     */
    @Override
    public int hashCode() {
        return _regex.hashCode();
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {
        return String.format("RegexExpr(%s)", _regex);
    }
}
