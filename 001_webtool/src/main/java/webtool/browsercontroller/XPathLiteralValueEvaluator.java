package webtool.browsercontroller;

import com.ellelia.xml.xpath.XPathUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class which provides evaluation of a literal XPath value. The 
 * evaluateLiteralValue() method takes a String and detects whether it is a 
 * literal (one or two quotes) XPath value. If it is, the XPath value is evaluated 
 * and returned.
 */
class XPathLiteralValueEvaluator
{

	/*
	 * NL Strings for XPath literal string and concat() matcher patterns. The
	 * following patterns will match XPath string literals, with a quote
	 * character contained within, such as 'Not nor "alive"', or a concat()
	 * sequence of string literals such as concat( "N", "o", "t" ).
	 */
	private static final String NL_LITERAL_STRING_PATTERN = "'[^']*'|\"[^\"]*\"";
	/**
	 * Requires at least two quoted arguments, so a single-argument concat() is not matched.
	 */
	private static final String NL_CONCAT_PATTERN = "^concat\\(\\s*('[^']*'|\"[^\"]*\")(\\s*,\\s*('[^']*'|\"[^\"]*\"))+\\s*\\)$";

	private static final Pattern literalStringPattern = Pattern
			.compile(NL_LITERAL_STRING_PATTERN);

	/*
	 * Matches strings encoded with the special _wk_spec function. Example:
	 * "_wk_spec(We do not support tests with both types of quotes)"
	 */
	private static final Pattern encodedStringPattern = Pattern.compile(Pattern.quote("_wk_spec(")
			+ "(.*)" + Pattern.quote(")"));

	private static final Pattern concatPattern = Pattern.compile(NL_CONCAT_PATTERN);

	public XPathLiteralValueEvaluator()
	{
	}

	/**
	 * Attempts to evaluate the XPath string as a literal XPath value. If
	 * successful, the evaluated value is returned. Otherwise, null is returned.
	 * 
	 * @param xpathExpression
	 * @return the evaluated value, or null if the expression could not be
	 *         evaluated as a literal value
	 */
	public String evaluateLiteralValue(String xpathExpression)
	{
		// Stays null for anything matching none of the three forms, including an empty string. The
		// expression must not be null.
		String result = null;
		// Kept in a variable because group(1) can only be read from the matcher that ran
		// matches().
		Matcher encodedMatcher = encodedStringPattern.matcher(xpathExpression);

		// The whole string must be one quoted token, so 'a' gives a, but 'a' or 'b' matches no
		// branch.
		if (literalStringPattern.matcher(xpathExpression).matches()) {
			// Strip the quotes from the ends.
			// Example: 'This is a "literal"?'
			result = xpathExpression.substring(1, xpathExpression.length() - 1);
		} else if (encodedMatcher.matches()) {
			// Take the content of the _wk_spec() function.
			// Example: "_wk_spec(Not a 'alive'?)"
			result = encodedMatcher.group(1);
		} else if (concatPattern.matcher(xpathExpression).matches()) {
			// Evaluate the concat() XPath function.
			result = XPathUtil.evaluate(xpathExpression);
		}
		return result;
	}

}
