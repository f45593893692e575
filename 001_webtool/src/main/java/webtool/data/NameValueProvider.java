package webtool.data;

/**
 * An object holding a name and a value, as parsed from arguments, post data or path
 * parameters (see ArgumentParseUtil).
 */
public interface NameValueProvider
{
    String getName();

    void setName(String name);

    void setValue(String value);
}
