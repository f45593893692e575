package webtool.gui;

/**
 * Keeps the console's perspectives (named arrangements such as "Run"), found through
 * AppFeatureProvider. When an application has one, the console uses the perspective layout.
 */
public interface PerspectivesManager
{
    /**
     * @return the name of the current perspective
     */
    String getCurrentPerspective();

    /**
     * Changes to the perspective named by the event.
     */
    void perspectiveChanged(PerspectiveChangedEvent event);
}
