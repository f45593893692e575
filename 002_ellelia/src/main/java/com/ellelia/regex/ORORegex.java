package com.ellelia.regex;

import com.oroinc.text.regex.MalformedPatternException;
import com.oroinc.text.regex.MatchResult;
import com.oroinc.text.regex.Pattern;
import com.oroinc.text.regex.PatternCompiler;
import com.oroinc.text.regex.PatternMatcher;
import com.oroinc.text.regex.PatternMatcherInput;
import com.oroinc.text.regex.Perl5Compiler;
import com.oroinc.text.regex.Perl5Matcher;

import java.util.Vector;

/**
 * Implement RegularExpression using the ORO regex library.
 *
 */
class ORORegex extends RegularExpression
{
    /**
     * Regular expression object
     */
    protected Pattern regex;

    /**
     * The same expression anchored at both ends, used by matches.
     */
    private Pattern exactRegex;

    /**
     * Sub-expression matches of the last search.
     */
    protected Vector results;

    /**
     * String operated on by matching functions.
     */
    protected String content;

    /**
     * Used with find.
     */
    protected String curMatch;

    /**
     * Used in match functions.
     */
    protected PatternMatcher matcher;

    /**
     * Used in match functions.
     */
    protected PatternMatcherInput input;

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
    public void setPattern(String expression,boolean ignoreCase)
        throws BadRegExException
    {
        try {
            // A new compiler on each call; only the compiled Pattern is kept.
            PatternCompiler compiler = new Perl5Compiler();
            Pattern exact = compiler.compile("^(?:" + expression + ")$",
                ignoreCase ? Perl5Compiler.CASE_INSENSITIVE_MASK : Perl5Compiler.DEFAULT_MASK);

            // CASE_INSENSITIVE_MASK makes the compiled expression ignore case.
            if (ignoreCase)
                regex = compiler.compile(expression, Perl5Compiler.CASE_INSENSITIVE_MASK);
            else
                regex = compiler.compile(expression);
            exactRegex = exact;
            // Reached only after a successful compile; a MalformedPatternException leaves the
            // previous regex in place.
            super.setPattern(expression, ignoreCase);
        }
        catch (MalformedPatternException e) {
            throw BadRegExException.create(e);
        }
    }

    // ------------- Single Match Functions ---------------------

    /**
     * Match the content string against the compiled
     * pattern, and return true if they match exactly.
     *
     * @param text the content string
     * @return true if they match exactly
     */
    @Override
    public boolean matches(String text) {
        // Locals hide the fields, so an ongoing find sequence is not disturbed.
        PatternMatcher matcher = new Perl5Matcher();
        PatternMatcherInput input = new PatternMatcherInput(text);

        // contains finds a match anchored to the whole text; the length check below rejects one
        // that stops before a final newline.
        if (matcher.contains(input,exactRegex)) {
            MatchResult result = matcher.getMatch();
            // Recorded whenever a match is found, even a partial one; with no match startIdx keeps
            // its previous value.
            startIdx = input.getMatchBeginOffset();
            // For example, "ab" against "ab" is true, and against "abc" it is false.
            if (result.toString().length() == text.length()) {
                return true;
            }
            return false;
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
        PatternMatcher matcher = new Perl5Matcher();
        PatternMatcherInput input = new PatternMatcherInput(text);

        // Replaced on every search and left empty when nothing matches, so getNumMatches then
        // returns 0.
        results = new Vector();
        int n = 0;
        if (matcher.contains(input,regex)) {
            MatchResult result = matcher.getMatch();
            startIdx = input.getMatchBeginOffset();
            // groups() includes group 0, the whole match, so the loop from 1 keeps only
            // sub-expressions. For the phone pattern in main, groups() is 4 and results holds 3
            // strings.
            n = result.groups();
            for (int i = 1; i < n; i++)
               results.add(result.group(i));
            return true;
        }
        return false;
    }

    /**
     * Get the number of matched subexpressions starting
     * from the cache-based search or look up function.
     *
     * @return the number of sub-expressions
     */
    @Override
    public int getNumMatches() {
        // Needs a search() since the last initializeMatch, which sets results to null.
        return results.size();
    }

    /**
     * Get a matched value for the specified sub-expression.
     *
     * @param index the sub-expression index (1-based)
     * @return the matched value
     */
    @Override
    public String getMatch(int index) {
        // Maps the 1-based index onto the 0-based vector: getMatch(1) returns element 0.
        return (String) results.elementAt(index - 1);
    }

    /**
     * Call this before find() to initialize the match.
     *
     * @param text the string to be used in find()
     * @return true if successful; false otherwise
     */
    @Override
    public boolean initializeMatch(String text) {
        // Clearing matcher and input makes the next find start at the beginning of content;
        // results of the last search are dropped too.
        content = text;
        matcher = null;
        input = null;
        results = null;
        curMatch = null;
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
        // Created on the first find after initializeMatch and reused, so successive calls share
        // one matcher.
        if (matcher == null) {
            matcher = new Perl5Matcher();
        }
        if (matcher == null) {
            return false;
        }
        if (input == null) {
            // The input keeps the current offset, so each contains call resumes after the previous
            // match, giving non-overlapping matches.
            input = new PatternMatcherInput(content);
        }
        if (input == null) {
            return false;
        }
        if (matcher.contains(input, regex)) {
            MatchResult result = matcher.getMatch();
            startIdx = input.getMatchBeginOffset();
            // Only the whole match is kept; getMatch still returns the groups of the last search.
            curMatch = result.toString();
            return true;
        }
        return false;
    }

    /**
     * Return the latest match found in a call to find().
     */
    @Override
    public String group() {
        return curMatch;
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
        ORORegex regex = new ORORegex();
        String pattern = "\\(([0-9]+)\\)\\s*([0-9]+)\\s*-\\s*([0-9]+)";
        try {
            regex.setPattern(pattern, true);
            String findContent = "(555) 010 - 0199";
            regex.search(findContent);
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
        } catch(BadRegExException re) {
            re.printStackTrace();
        }
    }
}
