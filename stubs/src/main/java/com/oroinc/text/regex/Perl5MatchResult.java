// Stand-in: replaces com.oroinc.text.regex.Perl5MatchResult (the old ORO regular expression package, which no
// registry serves); hands the work on to its successor org.apache.oro.text.regex (oro:oro:2.0.8).
package com.oroinc.text.regex;

/**
 * A match found by Perl5Matcher.
 */
final class Perl5MatchResult implements MatchResult
{
    private final org.apache.oro.text.regex.MatchResult result;

    Perl5MatchResult(org.apache.oro.text.regex.MatchResult result)
    {
        this.result = result;
    }

    public int groups()
    {
        return result.groups();
    }

    public String group(int group)
    {
        return result.group(group);
    }

    public int beginOffset(int group)
    {
        return result.beginOffset(group);
    }

    public int endOffset(int group)
    {
        return result.endOffset(group);
    }

    public String toString()
    {
        return result.toString();
    }
}
