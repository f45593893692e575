// Stand-in: replaces com.oroinc.text.regex.MalformedPatternException (the old ORO regular expression package, which no
// registry serves); hands the work on to its successor org.apache.oro.text.regex (oro:oro:2.0.8).
package com.oroinc.text.regex;

/**
 * Thrown when a regular expression cannot be compiled.
 */
public class MalformedPatternException extends Exception
{
    public MalformedPatternException(String message)
    {
        super(message);
    }
}
