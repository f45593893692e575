package webtool.file;

/**
 * Work left for the end of a load: a reader that needs objects not yet read (the project, the
 * site) adds a Load to the registered Loader, and the Loader runs it when the load is done.
 */
public interface Load
{
    /**
     * Called once the load is done; the loader holds the data put in while loading.
     */
    void finish(Loader loader);
}
