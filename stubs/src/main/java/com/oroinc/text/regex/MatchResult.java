// Stand-in: replaces com.oroinc.text.regex.MatchResult (the old ORO regular expression package, which no
// registry serves); hands the work on to its successor org.apache.oro.text.regex (oro:oro:2.0.8).
package com.oroinc.text.regex;

/**
 * The result of a successful match; group 0 is the whole match. toString() gives the matched
 * text.
 */
public interface MatchResult
{
    /** The number of groups, group 0 included. */
    int groups();

    /** The text of a group, or null if the group took no part in the match. */
    String group(int group);

    /** The offset in the input where a group begins, or -1. */
    int beginOffset(int group);

    /** The offset in the input just past the end of a group, or -1. */
    int endOffset(int group);
}
