package webtool.browsercontroller;

import com.ellelia.util.Branch;
import com.ellelia.util.IntegerUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DeprecatedSimpleXPathParser implements LocatorStringParser {
	
	private static final String NL_ATTRIBUTE_INDEX_PATTERN = 
		"^" //$NON-NLS-1$
		+ "//" //$NON-NLS-1$
		// match the element
		+ "(\\w+|[*])" //$NON-NLS-1$ 
		// match the start of the attribute, child text, or text
		+ "\\[(@\\w+|(?:child::)?text\\(\\))" //$NON-NLS-1$ 
		+ "\\s*=\\s*" //$NON-NLS-1$ 
		// minimally match the attribute or text value (not possible to
		// resolve escaped single and double quotes at this stage)
		+ "(.*?)\\]" //$NON-NLS-1$ 
 		+ "(?:\\[(\\d+)\\])?" //$NON-NLS-1$ 
		+ "$";  //$NON-NLS-1$

	private static final int TAG_NAME_GROUP = 1;

	private static final int ATTRIBUTE_NAME_GROUP = 2;

	private static final int ATTRIBUTE_VALUE_GROUP = 3;

	private static final int INDEX_GROUP = 4;

	/**
	 * Compiled once and shared; each call creates its own Matcher.
	 */
	private static final Pattern attributeIndexPattern = Pattern.compile(NL_ATTRIBUTE_INDEX_PATTERN);
	
	/**
	 * @param locatorString the locator string to parse
	 * @param parentBranch the starting branch for the locator string, if any
	 * @param locatorBuilder the builder to use for creating LocatorData instances
	 * @return the locator data, or null if the string is not recognized
	 */
	@Override
	public LocatorData createLocatorData(String locatorString, LocatorDataBuilder locatorBuilder, Branch parentBranch) {
		if (locatorString == null) {
            return null;
        }
        LocatorData locator = null;
        Matcher attributeIndexMatcher = attributeIndexPattern.matcher(locatorString);
        boolean matchesAttributesIndex = attributeIndexMatcher.matches();
        if (matchesAttributesIndex) {
            String element = attributeIndexMatcher.group(TAG_NAME_GROUP);
            String attributeName = attributeIndexMatcher.group(ATTRIBUTE_NAME_GROUP);
            String attributeValue = attributeIndexMatcher.group(ATTRIBUTE_VALUE_GROUP);
            String indexString = attributeIndexMatcher.group(INDEX_GROUP);
            // "*" in the xpath maps to the builder's any-element name.
            if ("*".equals(element)) { //$NON-NLS-1$
            	element = LocatorStringConstants.ANY_ELEMENT_NAME;
            }
            // Both text() and child::text() map to the text property.
            if (attributeName.startsWith("@")){ //$NON-NLS-1$
            	attributeName = attributeName.substring(1);
            } else {
            	attributeName = LocatorStringConstants.TEXT_PROPERTY; 
            }
    		XPathLiteralValueEvaluator evaluator = new XPathLiteralValueEvaluator();
			// now that the group boundaries are known, let the evaluator loose 
			// on the attribute value
            attributeValue = evaluator.evaluateLiteralValue(attributeValue);
            // indexString is null when there is no [n] suffix. An index below 1 is raised to 1,
            // because xpath indices are 1-based and the locator expects 0-based ones.
            int index = IntegerUtil.parseIntWithDefault(indexString, 1);
            // xpath indices are 1-based; clamp to at least 1
            if (index < 1) {
            	index = 1;
            }
            // A null literal evaluation yields null, the same result as a string that does not
            // match.
            if (attributeValue != null) {
	            // Converts to a 0-based index, e.g. "[3]" is passed as 2.
	            locator = locatorBuilder.createLocatorData(element, attributeName, attributeValue, index - 1, parentBranch); 
            }
        }
        return locator;
	}

}
