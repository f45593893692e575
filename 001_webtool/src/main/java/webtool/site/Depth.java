package webtool.site;

/**
 * The depth at which an item was reached during a scan, with the depth of
 * the item it was reached from.
 */
public class Depth
{
    private int value;
    private Depth parent;

    public Depth(int value, Depth parent)
    {
        this.value = value;
        this.parent = parent;
    }

    public int getValue()
    {
        return value;
    }

    public Depth getParent()
    {
        return parent;
    }

    public void reset(int value, Depth parent)
    {
        this.value = value;
        this.parent = parent;
    }
}
