package webtool.gui;

/**
 * Provides locations (such as the URLs that a registry query found) to choose from.
 */
public interface LocationProvider
{
    /**
     * @return the locations, or null if there are none
     */
    String[] getLocations();
}
