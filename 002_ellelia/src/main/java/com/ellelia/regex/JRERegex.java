package com.ellelia.regex;

import com.ellelia.util.AppLogger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Implement RegularExpression using the JRE's java.util.regex classes,
 * accessed through reflection.
 *
 */
final class JRERegex extends RegularExpression
{

    private static final String NL_CASE_INSENSITIVE = "CASE_INSENSITIVE";
    private static final String NL_JAVA_UTIL_REGEX = "java.util.regex.Pattern";
    private static final String NL_JAVA_UTIL_REGEX2 = "java.util.regex.Matcher";
    private static final String NL_MATCHER = "matcher";
    private static final String NL_JAVA_LANG_CHAR_SEQUENCE = "java.lang.CharSequence";
    private static final String NL_MATCHES = "matches";
    private static final String NL_FIND = "find";
    private static final String NL_GROUP = "group";
    private static final String NL_START = "start";
    private static final String NL_COMPILE = "compile";

    // regex classes and methods, looked up by reflection
    protected static Class matcherClass = null;
    protected static Class patternClass = null;
    protected static Method compileMethod = null;
    protected static Method compileMethod2 = null;
    protected static Method matcherMethod = null;
    protected static Method matchesMethod = null;
    protected static Method findMethod = null;
    protected static Method groupMethodWithIntArg = null;
    protected static Method groupMethodWithNoArg = null;
    protected static Method startMethod = null;
    static {
        // Looked up once when the class loads. On the first failure the exception is logged and
        // every field not yet assigned stays null.
        try {
            patternClass = Class.forName(NL_JAVA_UTIL_REGEX);
            // compileMethod takes a flags argument; compileMethod2 takes the expression only.
            compileMethod = patternClass.getMethod(NL_COMPILE, new Class[] {String.class, Integer.TYPE});
            compileMethod2 = patternClass.getMethod(NL_COMPILE, new Class[] {String.class});
            // Pattern.matcher takes a CharSequence, which a String argument satisfies through
            // reflection.
            matcherMethod = patternClass.getMethod(NL_MATCHER, new Class[] {Class.forName(NL_JAVA_LANG_CHAR_SEQUENCE)});
            matcherClass = Class.forName(NL_JAVA_UTIL_REGEX2);
            // A null parameter array selects the no-argument method.
            matchesMethod = matcherClass.getMethod(NL_MATCHES, null);
            groupMethodWithNoArg = matcherClass.getMethod(NL_GROUP, null);
            groupMethodWithIntArg = matcherClass.getMethod(NL_GROUP, new Class[] {Integer.TYPE});
            startMethod = matcherClass.getMethod(NL_START, null);
            findMethod = matcherClass.getMethod(NL_FIND, null);
        }
        catch (ClassNotFoundException e1) {
            AppLogger.logException(e1);
        }
        catch (NoSuchMethodException e2) {
            AppLogger.logException(e2);
        }
    }

    /**
     * The Pattern object.
     */
    protected Object pattern;

    /**
     * The Matcher object.
     */
    protected Object matcher;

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
                // The CASE_INSENSITIVE flag is read from Pattern's static field; the object passed
                // to getInt is ignored for a static field.
                Field caseIns = patternClass.getField(NL_CASE_INSENSITIVE);
                // compile is static, so the target passed to invoke is ignored.
                pattern = compileMethod.invoke(patternClass, new Object[] {expression, new Integer(caseIns.getInt(patternClass))});
            }
            else {
                pattern = compileMethod2.invoke(patternClass, new Object[] {expression});
            }
            // Reached only after a successful compile; otherwise pattern and base state stay as
            // they were.
            super.setPattern(expression, ignoreCase);
        }
        catch (IllegalArgumentException ae) {
            AppLogger.logException(ae);
        }
        catch (IllegalAccessException ac) {
            AppLogger.logException(ac);
        }
        catch (InvocationTargetException ie) {
            // Wraps what compile threw, such as a PatternSyntaxException for bad syntax. Its
            // message becomes the BadRegExException.
            Throwable t = ie.getTargetException();
            if (t != null) {
                throw new BadRegExException(t.getMessage());
            }
            else {
                AppLogger.logException(ie);
            }
        }
        catch (NoSuchFieldException fe) {
            AppLogger.logException(fe);
        }
        catch (Exception e) {
            // Any other exception also becomes a BadRegExException, whereas the reflection
            // failures above are only logged.
            throw new BadRegExException(e.getMessage());
        }
    }

    /**
     * Call this before find() to initialize the match.
     *
     * @param text the string to be used in find()
     * @return true if successful; false otherwise
     */
    @Override
    public boolean initializeMatch(String text) {
        if (pattern == null) {
            // With no compiled pattern, only null text counts as success, and the matcher is left
            // as it was.
            return (text == null);
        }
        try {
            // A new Matcher on every call, so find() restarts at the beginning of the text.
            matcher = matcherMethod.invoke(pattern, new Object[] {text});
            return true;
        }
        catch (IllegalArgumentException ae) {
            AppLogger.logException(ae);
        }
        catch (IllegalAccessException ac) {
            AppLogger.logException(ac);
        }
        catch (InvocationTargetException ie) {
            AppLogger.logException(ie);
        }
        return false;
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
        // Builds a fresh matcher, discarding any progress of earlier find calls.
        if (!initializeMatch(text)) {
            return false;
        }
        try {
            // Matcher.matches requires the whole text to match, not just a part of it.
            Boolean value = ((Boolean)matchesMethod.invoke(matcher, new Object[] {}));
            return value.booleanValue();
        }
        catch (IllegalArgumentException ae) {
            AppLogger.logException(ae);
        }
        catch (IllegalAccessException ac) {
            AppLogger.logException(ac);
        }
        catch (InvocationTargetException ie) {
            AppLogger.logException(ie);
        }
        return false;
    }

    /**
     * Find the first substring from the content string
     * that matches the compiled pattern.
     * Call this and repeatedly call group() to get
     * the matching string.
     *
     * @param text the content string to search
     * @return true if a match is found
     */
    @Override
    public boolean search(String text) {
        if (!initializeMatch(text)) {
            return false;
        }
        try {
            // Finds the first match and leaves the matcher after it. A later find() then continues
            // from there, and group, start and getMatch read this match.
            Boolean value = ((Boolean)findMethod.invoke(matcher, new Object[] {}));
            return value.booleanValue();
        }
        catch (IllegalArgumentException ae) {
            AppLogger.logException(ae);
        }
        catch (IllegalAccessException ac) {
            AppLogger.logException(ac);
        }
        catch (InvocationTargetException ie) {
            AppLogger.logException(ie);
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
        if (matcher == null) {
            return 0;
        }
        try {
            Method groupCountMethod = null;
            // A local variable, so the method is looked up on every call instead of being kept
            // with the static fields.
            if (groupCountMethod == null) {
                String NL_GROUP_COUNT = "groupCount";
                groupCountMethod = matcherClass.getMethod(NL_GROUP_COUNT, null);
            }
            if (groupCountMethod == null) {
                AppLogger.firewall("");
                return 0;
            }
            // groupCount counts the groups in the pattern, not the ones that matched, so it works
            // even before a match. For the phone pattern in main it is 3.
            Integer value = ((Integer)groupCountMethod.invoke(matcher, new Object[] {}));
            return value.intValue();
        }
        catch (IllegalArgumentException ae) {
            AppLogger.logException(ae);
        }
        catch (NoSuchMethodException me) {
            AppLogger.logException(me);
        }
        catch (IllegalAccessException ac) {
            AppLogger.logException(ac);
        }
        catch (InvocationTargetException ie) {
            AppLogger.logException(ie);
        }
        return 0;
    }

    /**
     * Get a matched value for the specified sub-expression.
     *
     * @param index the sub-expression index (1-based)
     * @return the matched value
     */
    @Override
    public String getMatch(int index) {
        if (matcher == null) {
            return "";
        }
        try {
            // Group 0 is the whole match. A group that took no part gives null. Without a current
            // match, Matcher throws IllegalStateException, which arrives here wrapped, is logged,
            // and gives "".
            String value = (String)groupMethodWithIntArg.invoke(matcher, new Object[] {new Integer(index)});
            return value;
        }
        catch (IllegalArgumentException ae) {
            AppLogger.logException(ae);
        }
        catch (IllegalAccessException ac) {
            AppLogger.logException(ac);
        }
        catch (InvocationTargetException ie) {
            AppLogger.logException(ie);
        }
        return "";
    }

    /**
     * Find the next non-overlapping substring that
     * matches the compiled expression.
     *
     * @return true if there is a next match
     */
    @Override
    public boolean find() {
        try {
            // Continues after the previous match. initializeMatch, matches or search must have
            // created the matcher first.
            Boolean value = ((Boolean)findMethod.invoke(matcher, new Object[] {}));
            return value.booleanValue();
        }
        catch (IllegalArgumentException ae) {
            AppLogger.logException(ae);
        }
        catch (IllegalAccessException ac) {
            AppLogger.logException(ac);
        }
        catch (InvocationTargetException ie) {
            AppLogger.logException(ie);
        }
        return false;
    }

    /**
     * Return the latest match found in a call to find().
     */
    @Override
    public String group() {
        try {
            // The whole of the latest match. Without one, the wrapped IllegalStateException is
            // logged and "" is returned.
            String value = (String)groupMethodWithNoArg.invoke(matcher, new Object[] {});
            return value;
        }
        catch (IllegalArgumentException ae) {
            AppLogger.logException(ae);
        }
        catch (IllegalAccessException ac) {
            AppLogger.logException(ac);
        }
        catch (InvocationTargetException ie) {
            AppLogger.logException(ie);
        }
        return "";
    }

    /**
     * Return the index at which the whole match occurs.
     *
     */
    @Override
    public int start() {
        try {
            // Start offset of the latest match; 0 is returned when none is available.
            Integer value = ((Integer)startMethod.invoke(matcher, new Object[] {}));
            return value.intValue();
        }
        catch (IllegalArgumentException ae) {
            AppLogger.logException(ae);
        }
        catch (IllegalAccessException ac) {
            AppLogger.logException(ac);
        }
        catch (InvocationTargetException ie) {
            AppLogger.logException(ie);
        }
        return 0;
    }

    // test code
    public static void main(String args[]) {
        JRERegex regex = new JRERegex();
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
    }
}
