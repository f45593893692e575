package webtool.gui;

import webtool.site.StaticItem;

/**
 * A link that the user added to a path: the page it leads to and the arguments (query) sent with
 * it.
 */
public class AddedLink
{
    private final StaticItem item;
    private final String arg;

    public AddedLink(StaticItem item, String arg)
    {
        this.item = item;
        this.arg = arg;
    }

    public StaticItem getItem()
    {
        return item;
    }

    /**
     * @return the arguments, or null for none
     */
    public String getArg()
    {
        return arg;
    }
}
