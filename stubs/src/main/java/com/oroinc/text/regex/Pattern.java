// Stand-in: replaces com.oroinc.text.regex.Pattern (the old ORO regular expression package, which no
// registry serves); hands the work on to its successor org.apache.oro.text.regex (oro:oro:2.0.8).
package com.oroinc.text.regex;

/**
 * A compiled regular expression.
 */
public interface Pattern
{
    /** The source of the expression. */
    String getPattern();

    /** The options it was compiled with. */
    int getOptions();
}
