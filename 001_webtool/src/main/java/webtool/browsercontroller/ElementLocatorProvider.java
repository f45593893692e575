package webtool.browsercontroller;

/**
 * An interface which provides locator information for an element.
 */
public interface ElementLocatorProvider {
    /**
     * Return the locator string used to identify the element.
     * @return the locator string.
     */
    public String getLocator();

    /**
     * Return the WindowIdentifier used to locate the window in which the locator
     * associated with this object should be executed. 
     * @return the WindowIdentifier.
     */
    public WindowIdentifier getWindowIdentifier();
}
