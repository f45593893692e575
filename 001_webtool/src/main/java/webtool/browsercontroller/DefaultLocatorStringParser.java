/*
 * Fallback parser with no matching of its own: a null locator string becomes an empty string, and
 * it goes unchanged to the builder's single-string createLocatorData.
 */
package webtool.browsercontroller;

import com.ellelia.util.Branch;

/**
 * Default LocatorStringParser behavior.
 */
class DefaultLocatorStringParser implements LocatorStringParser {

	/* (non-Javadoc)
	 * @see webtool.browsercontroller.LocatorStringParser#createLocatorData(java.lang.String, webtool.browsercontroller.LocatorDataBuilder, com.ellelia.util.Branch)
	 */
	@Override
	public LocatorData createLocatorData(String locatorString, LocatorDataBuilder locatorBuilder, Branch parentBranch) {
		if (locatorString == null) {
			locatorString = ""; //$NON-NLS-1$
		}
        return locatorBuilder.createLocatorData(locatorString, parentBranch);
	}

}
