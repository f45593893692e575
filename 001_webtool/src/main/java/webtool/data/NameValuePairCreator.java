package webtool.data;

import java.util.Vector;

/**
 * An object that makes the name-value pairs edited under it, and may offer extra choices for
 * their values.
 */
public interface NameValuePairCreator
{
    /**
     * Creates a new pair with the given name and value.
     */
    NameValuePair create(String name, String value);

    /**
     * @return the DualControlOptions offered besides the fixed and parameterized choices for a
     * pair whose fixed value is given, or null
     */
    Vector getAdditionalOptions(String fixedValue);

    /**
     * @return true if the value may be taken from a data source column
     */
    boolean allowParameterizedSelection();
}
