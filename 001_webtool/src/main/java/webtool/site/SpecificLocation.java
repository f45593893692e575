package webtool.site;

/**
 * A location of a site together with the selection (which part of the
 * site's source or target) that an action works on.
 */
public class SpecificLocation
{
    private final Location location;
    private final int which;

    public SpecificLocation(Location location, int which)
    {
        this.location = location;
        this.which = which;
    }

    public Location getLocation()
    {
        return location;
    }

    /** @return the selection, 0 for the whole location */
    public int getWhich()
    {
        return which;
    }
}
