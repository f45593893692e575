// Stand-in: replaces com.oroinc.text.regex.PatternCompiler (the old ORO regular expression package, which no
// registry serves); hands the work on to its successor org.apache.oro.text.regex (oro:oro:2.0.8).
package com.oroinc.text.regex;

/**
 * Compiles regular expressions.
 */
public interface PatternCompiler
{
    Pattern compile(String pattern) throws MalformedPatternException;

    /** Compiles with options, such as Perl5Compiler.CASE_INSENSITIVE_MASK. */
    Pattern compile(String pattern, int options) throws MalformedPatternException;
}
