// Stand-in: replaces com.oroinc.text.regex.Perl5Pattern (the old ORO regular expression package, which no
// registry serves); hands the work on to its successor org.apache.oro.text.regex (oro:oro:2.0.8).
package com.oroinc.text.regex;

/**
 * A compiled Perl 5 expression.
 */
public final class Perl5Pattern implements Pattern
{
    final org.apache.oro.text.regex.Pattern pattern;

    Perl5Pattern(org.apache.oro.text.regex.Pattern pattern)
    {
        this.pattern = pattern;
    }

    public String getPattern()
    {
        return pattern.getPattern();
    }

    public int getOptions()
    {
        return pattern.getOptions();
    }
}
