package webtool.gui;

/**
 * A plug-in that runs load tests and has a tab of its own in the console.
 */
public interface LoadTestManager
{
    boolean tabIsVisible();

    void setTabVisible(boolean visible);
}
