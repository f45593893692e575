package webtool.link;

/**
 * Receives the links that a LinkReader finds in content.
 */
public interface LinkConsumer
{
    /**
     * Called for each link found.
     * @param url the link as written in the content
     * @param type the kind of the link
     */
    void useLink(String url, LinkType type) throws InterruptedException;
}
