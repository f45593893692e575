package webtool.gui;

/**
 * A configuration panel that can tell whether it shows the configuration of an object.
 */
public interface ConfigurationMatcher
{
    /**
     * @return true if the panel edits the object
     */
    boolean matches(Object obj);
}
