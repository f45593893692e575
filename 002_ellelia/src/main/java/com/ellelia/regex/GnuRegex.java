package com.ellelia.regex;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;
import gnu.regexp.REMatchEnumeration;

/**
 * Implement RegularExpression using the Gnu regex library.
 *
 */
class GnuRegex extends RegularExpression
{
    /**
     * Regular expression object
     */
    protected RE regex;

    /**
     * Used in match functions.
     */
    protected REMatch match;

    /**
     * Used with initializeMatch and find.
     */
    protected REMatchEnumeration matchEnum;

    /**
     * String operated on by matching functions.
     */
    protected String content;

    /**
     * Match starting index
     */
    protected int startIdx;

    /**
     * Set a pattern to be compiled and used for subsequent matches.
     *
     * @param expression the regex expression to compile
     * @param ignoreCase true for case-ignore; false otherwise
     * @exception BadRegExException if the expression has compile errors
     */
    @Override
    public void setPattern(String expression, boolean ignoreCase)
        throws BadRegExException
    {
        try {
            if (ignoreCase) {
                // REG_ICASE makes the compiled expression ignore case.
                regex = new RE(expression, RE.REG_ICASE);
            }
            else {
                regex = new RE(expression);
            }
            // Reached only after a successful compile; on REException the previous regex and base
            // state stay in place.
            super.setPattern(expression, ignoreCase);
        }
        catch (REException e) {
            throw BadRegExException.create(e);
        }
    }

    /**
     * Match the content string against the compiled
     * pattern, and return true if they match exactly.
     *
     * @param text the content string
     * @return true if they match exactly
     */
    @Override
    public boolean matches(String text) {
        // A local variable hides the field, so matches() leaves the groups of the last search or
        // find untouched.
        REMatch match = regex.getMatch(text);
        if (match == null) {
            // -1 tells start() that the last attempt found nothing.
            startIdx = -1;
            return false;
        }
        startIdx = match.getStartIndex();
        // The whole text must match the expression. For example, "ab" against "ab" is true, and
        // against "abc" it is false.
        if (regex.isMatch(text)) {
            return true;
        }
        return false;
    }

    /**
     * Find the first substring from the content string
     * that matches the compiled pattern.
     *
     * @param text the content string to search
     * @return true if a match is found
     */
    @Override
    public boolean search(String text) {
        // Stored in the field so getNumMatches and getMatch read this match's groups.
        match = regex.getMatch(text);
        if (match == null) {
            startIdx = -1;
            return false;
        }
        startIdx = match.getStartIndex();
        return true;
    }

    /**
     * Get the number of matched subexpressions starting
     * from the cache-based search or look up function.
     *
     * @return the number of sub-expressions
     */
    @Override
    public int getNumMatches() {
        if (match == null) {
            return 0;
        }
        // Probes groups from 1 until one has a negative start index. Counting stops at the first
        // group that took no part in the match. For the phone pattern in main this gives 3.
        int i = 1;
        while (match.getSubStartIndex(i) >= 0) {
            i++;
        }
        return (i - 1);
    }

    /**
     * Get a matched value for the specified sub-expression.
     *
     * @param index the sub-expression index (1-based)
     * @return the matched value
     */
    @Override
    public String getMatch(int index) {
        // Index 1 is the first sub-expression; this needs a successful search or find first.
        return match.toString(index);
    }

    /**
     * Call this before find() to initialize the match.
     *
     * @param text the string to be used in find()
     * @return true if successful; false otherwise
     */
    @Override
    public boolean initializeMatch(String text) {
        // Dropping the enumeration makes the next find start from the beginning of the text.
        content = text;
        matchEnum = null;
        return true;
    }

    /**
     * Find the next non-overlapping substring that
     * matches the compiled expression.
     *
     * @return true if there is a next match
     */
    @Override
    public boolean find() {
        if (matchEnum == null) {
            // Created lazily on the first find after initializeMatch.
            matchEnum = regex.getMatchEnumeration(content);
        }
        if (matchEnum == null) {
            return false;
        }
        if (matchEnum.hasMoreMatches()) {
            // Overwrites the match left by search, so getMatch and getNumMatches now refer to this
            // match.
            match = matchEnum.nextMatch();
            startIdx = match.getStartIndex();
            return true;
        }
        return false;
    }

    /**
     * Return the latest match found in a call to find().
     */
    @Override
    public String group() {
        return match.toString();
    }

    /**
     * Return the start index of the last successfully matched
     * sequence.
     */
    @Override
    public int start() {
        return startIdx;
    }

    // test code
    public static void main(String args[]) {
        GnuRegex regex = new GnuRegex();
        String pattern = "\\(([0-9]+)\\)\\s*([0-9]+)\\s*-\\s*([0-9]+)";
        try {
            regex.setPattern(pattern, true);
            String findContent = "(555) 010 - 0199";
            regex.search(findContent);
        } catch(BadRegExException re) {
            re.printStackTrace();
        }
        int numMatches = regex.getNumMatches();
        String NL_MESSAGE = "numMatches = ";
        System.out.println(NL_MESSAGE + numMatches);
        for(int i = 1; i <= numMatches; i++) {
            System.out.println(">"+regex.getMatch(i)+"<");
        }
        String NL_TESTING_START_MESSAGE = "\ntesting start()...";
        System.out.println(NL_TESTING_START_MESSAGE);
        // Shows where start() lands when "^" meets a line that follows a newline.
        String NL_START_TEST_PATTERN = "^cat";
        String NL_START_TEST_PATTERN_MESSAGE = "pattern = ";
        String NL_START_TEST_STRING = "blah\ncatalog";
        String NL_START_TEST_STRING_MESSAGE = "input = ";
        System.out.println(NL_START_TEST_PATTERN_MESSAGE+NL_START_TEST_PATTERN);
        System.out.println(NL_START_TEST_STRING_MESSAGE+NL_START_TEST_STRING);
        try {
            regex.setPattern(NL_START_TEST_PATTERN, true);
        } catch(BadRegExException re) {
            re.printStackTrace();
        }
        regex.search(NL_START_TEST_STRING);
        String NL_START_TEST_START_MESSAGE = "start = ";
        System.out.println(NL_START_TEST_START_MESSAGE + regex.start());
    }

}
