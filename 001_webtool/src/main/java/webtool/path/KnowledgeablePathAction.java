package webtool.path;

/**
 * A path action that is given the walker running it before the walk starts.
 */
public abstract class KnowledgeablePathAction implements PathAction
{
    private PathWalker walker;

    public void setPathWalker(PathWalker walker)
    {
        this.walker = walker;
    }

    /** @return the walker running this action */
    public PathWalker getPathWalker()
    {
        return walker;
    }
}
