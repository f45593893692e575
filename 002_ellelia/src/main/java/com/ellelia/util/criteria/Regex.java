package com.ellelia.util.criteria;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

/**
 * An object that represents <b>&quot;re&quot;</b> in:
 *
 * <ul><b>Criteria &quot;re&quot;</b></ul>
 *
 */
public class Regex {

    /** Regular expression pattern. */
    private final String _regex;

    /** Cache the compiled pattern (for performance sake).  Use a {@code WeakReference} to
        allow the Java garbage collector to free up the Pattern. */
    private WeakReference<Pattern> _patternRef;

    /**
     * Constructor
     * @param regex the regular expression String
     */
    public Regex(String regex) {
        _regex = regex;
        // An empty reference rather than null, so compile() can call get() without a null check.
        _patternRef = new WeakReference<Pattern>(null);
    }

    /**
     * Get (and cache) the {@code Pattern} object for this object.
     *
     * @return A {@code Pattern} object which can be used to evaluate
     *      {@code Criteria}'s regular expression.
     * @throws PatternSyntaxException if the regular expression string cannot
     *      be compiled (like "\" for example).
     */
    public Pattern compile() {
        // The referent can be collected at any time. Holding it in p keeps it reachable until it
        // is returned, and a cleared reference just means a recompile.
        Pattern p = _patternRef.get();
        if (p == null) {
            p = Pattern.compile(_regex);
            _patternRef = new WeakReference<Pattern>(p);
        }
        return p;
    }

    /**
     * Determines whether two {@code Regex} objects have the same
     * regular expression pattern.
     *
     * @return {@code true} if the regular expression patterns match.
     */
    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the pattern text, so whether a compiled Pattern is cached
        // makes no difference.
        boolean result = false;
        if (o instanceof Regex) {
            Regex other = (Regex) o;
            result = _regex.equals(other._regex);
        }
        return result;
    }

    /**
     * Returns the hash code of the regular expression pattern.
     *
     * @return This object's hash code.
     */
    @Override
    public int hashCode() {
        return _regex.hashCode();
    }

    /**
     * Returns a string representation of the regular expression.  This method
     * is useful for debugging and or storage purposes.
     */
    @Override
    public String toString() {
        return String.format("Regex(%s)", _regex);
    }
}
