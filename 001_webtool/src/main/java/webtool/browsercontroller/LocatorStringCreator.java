package webtool.browsercontroller;

/**
 * Implementations return null, not throw, when the data does not fit their format.
 */
interface LocatorStringCreator {
    /**
     * Return a locator string for the data specified by the
     * locatorData parameter, or {@code null} if this creator cannot
     * express the locator data.
     * @param locatorData the data.
     * @return the string, or {@code null}.
     */
    public String createLocatorString(LocatorData locatorData);
}
