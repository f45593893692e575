// Stand-in: replaces com.oroinc.text.regex.Perl5Matcher (the old ORO regular expression package, which no
// registry serves); hands the work on to its successor org.apache.oro.text.regex (oro:oro:2.0.8).
package com.oroinc.text.regex;

/**
 * Searches text for Perl 5 expressions compiled by Perl5Compiler.
 */
public class Perl5Matcher implements PatternMatcher
{
    private final org.apache.oro.text.regex.Perl5Matcher matcher = new org.apache.oro.text.regex.Perl5Matcher();

    public boolean contains(PatternMatcherInput input, Pattern pattern)
    {
        return matcher.contains(input.input, ((Perl5Pattern) pattern).pattern);
    }

    public MatchResult getMatch()
    {
        org.apache.oro.text.regex.MatchResult r = matcher.getMatch();
        return r == null ? null : new Perl5MatchResult(r);
    }
}
