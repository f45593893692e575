package webtool.browsercontroller;

import com.ellelia.util.Branch;

/**
 * Implementations return null for a string they do not recognise, including a null string.
 */
interface LocatorStringParser {
    /**
     * Return the LocatorData object for the specified locator string. Return
     * null if the string is not a valid locator data.
     * @param locatorString the string to parse.
     * @param locatorBuilder the builder used to create the locator data.
     * @param parentBranch the parent branch of the locator, or null.
     * @return the LocatorData object.
     */
    public LocatorData createLocatorData(String locatorString, LocatorDataBuilder locatorBuilder, Branch parentBranch);
}
