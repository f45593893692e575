package webtool.path;

/**
 * What a path walk does besides loading the pages of the path.
 */
public interface PathAction
{
    /** Called after each page of the path is loaded. */
    void everyPageAction();

    /**
     * Called once when the walk ends.
     * @param success whether every page of the path loaded
     */
    void endAction(boolean success);
}
