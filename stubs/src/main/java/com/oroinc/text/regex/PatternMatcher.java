// Stand-in: replaces com.oroinc.text.regex.PatternMatcher (the old ORO regular expression package, which no
// registry serves); hands the work on to its successor org.apache.oro.text.regex (oro:oro:2.0.8).
package com.oroinc.text.regex;

/**
 * Searches text for a compiled expression.
 */
public interface PatternMatcher
{
    /** Looks for the next match in input; true if one is found (see getMatch). */
    boolean contains(PatternMatcherInput input, Pattern pattern);

    /** The last match found, or null. */
    MatchResult getMatch();
}
