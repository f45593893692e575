package webtool.app;

/**
 * A tool or plug-in that puts its settings to their defaults when the preferences are new.
 */
public interface DefaultSetter
{
    void setDefaults();
}
