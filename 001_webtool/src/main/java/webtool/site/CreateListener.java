package webtool.site;

/**
 * Told when an item is created in a site tree.
 */
public interface CreateListener
{
    void create(StaticItem item);
}
