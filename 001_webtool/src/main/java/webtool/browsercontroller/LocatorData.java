package webtool.browsercontroller;

/**
 * An interface for locator data.
 */
public interface LocatorData {
    /**
     * Return the element name for this locator.
     * @return the element name for this locator.
     */
    public String getElementName();

    /**
     * Return the attribute name for this locator, including some property names.
     * @return the attribute name for this locator, including some property names.
     */
    public String getAttributeName();

    /**
     * Return the fixed value for the {@link #getAttributeName()} attribute associated
     * with this locator.
     * @return the value for the {@link #getAttributeName()} attribute associated
     * with this locator.
     */
    public String getFixedAttributeValue();

    /**
     * If applicable, return the CSV column name associated with the value
     * of the attribute of the locator returned from {@link #getFixedAttributeValue()},
     * otherwise {@code null}.
     * @return the CSV column name associated with the value
     * of the attribute of the locator returned from {@link #getFixedAttributeValue()},
     * otherwise {@code null}.
     */
    public String getAttributeValueColumn();

    /**
     * Return the index for the attribute associated with this locator.
     * @return the index for the attribute associated with this locator.
     */
    public int getIndex();

    /**
     * Return the object's XPath, or null if it is not one.
     * @return the object's XPath, or null if it is not one.
     */
    public String getXPath();

    /**
     * Return {@code true} if the locator uses the xpath attribute data
     * of element-name, attribute-name-or-property-name, attribute-value,
     * and index, otherwise {@code false}.
     * @return {@code true} if the locator uses the xpath attribute data
     * of element-name, attribute-name-or-property-name, attribute-value,
     * and index, otherwise {@code false}.
     */
    public boolean usesAttributeData();

    /**
     * Return the object's extract state.
     * @return {@code true} if the locator is extracted, otherwise {@code false}.
     */
    public boolean isExtracted();
}
