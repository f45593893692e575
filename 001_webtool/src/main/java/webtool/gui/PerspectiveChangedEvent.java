package webtool.gui;

/**
 * Tells that the console changes to another perspective (such as "Run").
 */
public class PerspectiveChangedEvent
{
    private final String perspective;

    public PerspectiveChangedEvent(String perspective)
    {
        this.perspective = perspective;
    }

    /**
     * @return the name of the new perspective
     */
    public String getPerspective()
    {
        return perspective;
    }
}
