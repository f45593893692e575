package webtool.tool;

/**
 * Installed by a tool in the batch context of a messaging run, to say whether the run still
 * counts as a success once the tools of one row have run.
 */
public interface ToolContextHelper
{
    /**
     * @return true when the row's outcome still indicates success
     */
    public boolean stillIndicatesSuccess();
}
