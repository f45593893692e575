package webtool.site;

/**
 * Receives what a site lookup finds besides the item: the URL arguments.
 */
public class LookupInfo
{
    private String arg;

    public LookupInfo()
    {
    }

    /** @return the arguments of the URL looked up, starting with '?', or null */
    public String getArg()
    {
        return arg;
    }

    public void setArg(String arg)
    {
        this.arg = arg;
    }
}
