/*
 * Holds a mutable name and value as plain strings, compared and hashed by both.
 */
package webtool.data;

/**
 * A plain name and value, such as a message header; it is shown as "name: value".
 */
public class FixedNameValuePair implements NameValueProvider
{
    private static final String NL_SEPARATOR = ": ";

    private String name;
    private String value;

    public FixedNameValuePair(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String toString()
    {
        // Null parts print as "null"; for example, name "Host" with a null value gives "Host:
        // null".
        return name + NL_SEPARATOR + value;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof FixedNameValuePair))
            return false;
        FixedNameValuePair other = (FixedNameValuePair)o;
        // String.valueOf turns null into "null", so a null name equals the text "null" and two
        // null names compare equal.
        return String.valueOf(name).equals(String.valueOf(other.name))
            && String.valueOf(value).equals(String.valueOf(other.value));
    }

    public int hashCode()
    {
        // Uses the same null mapping as equals, so equal pairs always hash alike.
        return String.valueOf(name).hashCode() * 31 + String.valueOf(value).hashCode();
    }
}
