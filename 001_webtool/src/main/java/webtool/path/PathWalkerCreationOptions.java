package webtool.path;

/**
 * Settings given to a path walker created for one walk; a setting not set
 * keeps the walker's default.
 */
public class PathWalkerCreationOptions
{
    private Boolean autoDestroy;
    private Boolean buildDOM;
    private Boolean logInvalidPaths;
    private Boolean logScripts;

    public PathWalkerCreationOptions()
    {
    }

    /** Whether the walker frees its browser state after the walk. */
    public void setAutoDestroy(boolean b)
    {
        autoDestroy = Boolean.valueOf(b);
    }

    /** Whether the pages are loaded with their scripts and DOM. */
    public void setBuildDOM(boolean b)
    {
        buildDOM = Boolean.valueOf(b);
    }

    public void setLogInvalidPaths(boolean b)
    {
        logInvalidPaths = Boolean.valueOf(b);
    }

    public void setLogScripts(boolean b)
    {
        logScripts = Boolean.valueOf(b);
    }

    /** Applies the settings that were set to a walker. */
    public void update(PathWalker walker)
    {
        if (autoDestroy != null) {
            walker.autoDestroy = autoDestroy.booleanValue();
        }
        if (buildDOM != null) {
            walker.buildDOM = buildDOM.booleanValue();
        }
        if (logInvalidPaths != null) {
            walker.setLogInvalidPaths(logInvalidPaths.booleanValue());
        }
        if (logScripts != null) {
            walker.setLogScripts(logScripts.booleanValue());
        }
    }
}
