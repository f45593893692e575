package webtool.path;

/**
 * A browser item that a path walker is to visit.
 */
public class Task
{
    /** The browser item to visit. */
    BrowserItem item;

    /** Whether the item was created for this walk (removed again if the walk stops first). */
    boolean isNew;

    public Task(BrowserItem item)
    {
        this.item = item;
    }

    public BrowserItem getItem()
    {
        return item;
    }

    public boolean isNew()
    {
        return isNew;
    }
}
