package webtool.browsercontroller;

import com.ellelia.util.Branch;

/**
 * An interface for building LocatorData.
 */
public interface LocatorDataBuilder {
    /**
     * Create LocatorData for the XPath used locate a particular element.
     * @param elementXPath the xpath to the element.
     * @param parentBranch the parent Branch for the locator data, or null if
     * the data should not have a parent branch.
     * @return the LocatorData.
     */
    public LocatorData createLocatorData(String elementXPath, Branch parentBranch);

    /**
     * Create LocatorData for the attribute data used to describe a particular
     * element.
     * @param elementName the desired element name. The {@code any} keyword
     * may be used with an Id attribute to indicate the attribute is unique.
     * @param attributeName the desired attribute name or valid property name.
     * @param attributeValue the attribute or property value.
     * @param index the index.
     * @param parentBranch the parent Branch for the locator data, or null if
     * the data should not have a parent branch.
     * @return the LocatorData.
     */
    public LocatorData createLocatorData(String elementName,
                                         String attributeName,
                                         String attributeValue,
                                         int index,
                                         Branch parentBranch);
}
