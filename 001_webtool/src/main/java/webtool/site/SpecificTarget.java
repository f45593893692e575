package webtool.site;

import java.util.Vector;

/**
 * A publishing target of a site together with the selection an action works on.
 */
public class SpecificTarget extends SpecificLocation
{
    public SpecificTarget(TargetLocation target, int which)
    {
        super(target, which);
    }

    public TargetLocation getTarget()
    {
        return (TargetLocation) getLocation();
    }

    /** @return the names of the tools an item must pass to be published to the target */
    public Vector<String> getBooleanFilters()
    {
        return getTarget().getBooleanFilters();
    }
}
