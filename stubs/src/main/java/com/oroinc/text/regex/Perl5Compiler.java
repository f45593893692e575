// Stand-in: replaces com.oroinc.text.regex.Perl5Compiler (the old ORO regular expression package, which no
// registry serves); hands the work on to its successor org.apache.oro.text.regex (oro:oro:2.0.8).
package com.oroinc.text.regex;

/**
 * Compiles Perl 5 regular expressions.
 */
public class Perl5Compiler implements PatternCompiler
{
    public static final int DEFAULT_MASK = org.apache.oro.text.regex.Perl5Compiler.DEFAULT_MASK;

    public static final int CASE_INSENSITIVE_MASK = org.apache.oro.text.regex.Perl5Compiler.CASE_INSENSITIVE_MASK;

    private final org.apache.oro.text.regex.Perl5Compiler compiler = new org.apache.oro.text.regex.Perl5Compiler();

    public Pattern compile(String pattern) throws MalformedPatternException
    {
        return compile(pattern, DEFAULT_MASK);
    }

    public Pattern compile(String pattern, int options) throws MalformedPatternException
    {
        try {
            return new Perl5Pattern(compiler.compile(pattern, options));
        } catch (org.apache.oro.text.regex.MalformedPatternException e) {
            throw new MalformedPatternException(e.getMessage());
        }
    }
}
