package webtool.browsercontroller;

import com.ellelia.xml.xpath.XPathUtil;

/**
 * Utility to convert or generate deprecated xpath expressions.
 */
public class DeprecatedXPathUtil {
	
	private static final DeprecatedSimpleXPathParser parser = new DeprecatedSimpleXPathParser();
	/**
	 * Created strings start with "//", matching the form the deprecated parser reads back.
	 */
	private static final SimpleXPathLocatorStringCreator xpathCreator = new SimpleXPathLocatorStringCreator(SimpleXPathLocatorStringCreator.StartingAxis.DOUBLE_SLASH);

	private DeprecatedXPathUtil() {
		// hide the constructor
	}

	private static class DeepestAnyElementTextLocatorToXPathConverter 
			implements LocatorStringCreator {

		private static final String NL_OLD_ANY_ELEMENT_TEXT_LOCATOR_XPATH_TRANSLATION_FORMAT = "/descendant::*[normalize-space(.)=%1$s and not(descendant::*[normalize-space(.)=%1$s])]"; //$NON-NLS-1$
		/**
		 * Created lazily without locking. The class holds no state, so a second instance from
		 * concurrent callers behaves the same.
		 */
		private static DeepestAnyElementTextLocatorToXPathConverter _instance;
		
		public static DeepestAnyElementTextLocatorToXPathConverter getInstance() {
			if (_instance == null) {
				_instance = new DeepestAnyElementTextLocatorToXPathConverter();
			}
			return _instance;
		}
		
		/* (non-Javadoc)
		 * @see webtool.browsercontroller.LocatorStringCreator#createLocatorString(webtool.browsercontroller.LocatorData)
		 */
		@Override
		public String createLocatorString(final LocatorData locator) {
			String result = null;
			// Only an any-element text locator with a fixed value at index 0 is converted; every
			// other locator yields null.
			if (LocatorStringConstants.ANY_ELEMENT_NAME.equals(locator.getElementName()) 
					&& LocatorStringConstants.TEXT_PROPERTY.equals(locator.getAttributeName())
					&& locator.getFixedAttributeValue() != null
					&& locator.getIndex() == 0) {
				// The quoted value fills %1$s in both places. The xpath selects the deepest
				// element whose normalized text equals the value, not its ancestors with the same
				// text.
				result = String.format(NL_OLD_ANY_ELEMENT_TEXT_LOCATOR_XPATH_TRANSLATION_FORMAT, 
						XPathUtil.quoteLiteralString(locator.getFixedAttributeValue()));
			}
			return result;
		}
		
	}
	
	private static final String NL_XPATH_1_INDEX = "[1]"; //$NON-NLS-1$
	
	/**
	 * Checks to see if the simple xpath format is identified in the provided locatorString
	 * If so converting that recognized format to it's corresponding extended locator string format
	 * @param locatorString simple xpath string to check for format
	 * @return parsed simple xpath string to corresponding extended locator format
	 */
	public static String convertDeprecatedXPath(final String locatorString) {
		String result = null;
		// Strings ending in "[1]" skip the deepest-text form. This step must run first, because it
		// returns null whenever it cannot express the locator.
		if (locatorString != null && !locatorString.endsWith(NL_XPATH_1_INDEX)) {
			// DeepestAnyElementTextLocatorToXPathConverter must be used first
			// it will return a null xpath string when it cannot use the locator
			result = LocatorUtil.translateLocatorString(locatorString, parser, DeepestAnyElementTextLocatorToXPathConverter.getInstance());
		}
		if (result == null) {
			// Runs when the first step was skipped or returned null, including for a null
			// locatorString.
			result = LocatorUtil.translateLocatorString(locatorString, parser, xpathCreator, locatorString);
		}
		return result;
	}
	
	/**
	 * Creates an xpath string for a locator in the old deepest-any-element-text style
	 * @param locator locator to convert
	 * @return the old style xpath string, or null if the locator cannot be expressed in that style
	 */
	public static String convertDeepestAnyElementTextLocatorToXPath(final LocatorData locator) {
		return DeepestAnyElementTextLocatorToXPathConverter.getInstance().createLocatorString(locator);
	}
}
