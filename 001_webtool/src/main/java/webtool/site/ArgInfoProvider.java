package webtool.site;

/**
 * Tells which URL arguments are transient: arguments whose value does not
 * make a request different (session ids, time stamps...).
 */
public interface ArgInfoProvider
{
    boolean isTransientArg(String arg);

    /** @return true if the argument is transient for URLs matching the url */
    boolean isTransientArg(String arg, String url);
}
