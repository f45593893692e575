package webtool.link;

import java.io.IOException;
import java.io.InputStream;

import webtool.mime.MIMEType;
import webtool.site.WebItem;
import webtool.tool.DataProvider;

/**
 * Finds the links in content of some type (CSS, XML, scripts, Shockwave...)
 * and hands them to a LinkConsumer.
 */
public interface LinkReader
{
    /** @return true if this reader finds links in content of the given type */
    boolean appliesTo(MIMEType type);

    /** @return true if this reader finds links in the content of the item */
    boolean appliesTo(WebItem item);

    /**
     * Finds the links in the content of a provider.
     */
    void process(LinkConsumer consumer, DataProvider provider) throws IOException, InterruptedException;

    /**
     * Finds the links in a stream.
     * @param consumer receives the links
     * @param source the object the content came from, may be null
     * @param name the name of the content, for messages
     * @param in the content
     * @param encoding the character encoding, may be null
     */
    void process(LinkConsumer consumer, Object source, String name, InputStream in, String encoding) throws IOException, InterruptedException;
}
