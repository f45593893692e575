package webtool.test;

/**
 * Something that shows the stubs deployed on the embedded server, and is told to show them
 * again after a deployment changed.
 */
public interface TomcatRefresher
{
    /**
     * Shows the deployed stubs again.
     */
    public void refreshTomcatTree();
}
