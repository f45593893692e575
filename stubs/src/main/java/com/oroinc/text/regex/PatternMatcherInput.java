// Stand-in: replaces com.oroinc.text.regex.PatternMatcherInput (the old ORO regular expression package, which no
// registry serves); hands the work on to its successor org.apache.oro.text.regex (oro:oro:2.0.8).
package com.oroinc.text.regex;

/**
 * Text searched repeatedly: each successful contains() continues after the previous match.
 */
public final class PatternMatcherInput
{
    final org.apache.oro.text.regex.PatternMatcherInput input;

    public PatternMatcherInput(String text)
    {
        input = new org.apache.oro.text.regex.PatternMatcherInput(text);
    }

    /** The offset where the last match began. */
    public int getMatchBeginOffset()
    {
        return input.getMatchBeginOffset();
    }

    /** The offset just past the end of the last match. */
    public int getMatchEndOffset()
    {
        return input.getMatchEndOffset();
    }
}
