package webtool.gui;

/**
 * A choice offered by the prepare wizard for a console tab: the name shown on its button and
 * the target (a test or tool) that the choice prepares.
 */
public class PrepareTestAction
{
    private final String displayName;
    private final Object action;

    public PrepareTestAction(String displayName, Object action)
    {
        this.displayName = displayName;
        this.action = action;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * @return the target that the wizard returns when this choice is taken
     */
    public Object getAction()
    {
        return action;
    }

    public String toString()
    {
        return displayName;
    }
}
