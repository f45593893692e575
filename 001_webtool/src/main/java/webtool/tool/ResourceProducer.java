package webtool.tool;

/**
 * A tool that produces resources (pages, files) as it runs and hands each to a listener.
 */
public interface ResourceProducer {

    /**
     * @param listener the listener that processes each resource produced; null for none
     */
    public void setListener(ResourceCreationListener listener);
}
