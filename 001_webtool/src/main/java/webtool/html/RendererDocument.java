package webtool.html;

import org.w3c.dom.Document;

/**
 * Marks a DOM document that belongs to a live renderer (a browser view) rather than one built
 * from the page's HTML: it cannot be used to create extractions from.
 */
public interface RendererDocument extends Document
{
}
