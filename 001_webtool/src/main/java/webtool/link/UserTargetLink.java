package webtool.link;

/**
 * A link that a user follows into a named window or frame.
 */
public class UserTargetLink extends UserLink
{
    private String target;

    public UserTargetLink()
    {
    }

    public void setTarget(String target)
    {
        this.target = target;
    }

    public String getTarget()
    {
        return target;
    }
}
