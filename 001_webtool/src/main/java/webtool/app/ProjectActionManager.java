package webtool.app;

/**
 * A plug-in with actions that work on the open project; they are enabled while a project is open
 * and the application is not locked.
 */
public interface ProjectActionManager
{
    void setProjectActions(boolean enabled);
}
