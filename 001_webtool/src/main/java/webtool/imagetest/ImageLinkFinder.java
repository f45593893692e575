package webtool.imagetest;

import com.ellelia.html.HTMLData;
import com.ellelia.util.AppLogger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import webtool.link.DefaultLinkEngine;
import webtool.link.ImageLink;
import webtool.link.LinkType;
import webtool.site.FileReference;
import webtool.site.URLReference;
import webtool.site.WebItem;
import webtool.site.WebItemReference;

/**
 * Finds the images of an HTML page and hands each one to an ImageProcessor
 * (through ImageAppender, which loads it).
 */
public class ImageLinkFinder extends DefaultLinkEngine
{
    private final ImageProcessor processor;
    private final Vector images = new Vector();
    private URL documentBase;

    /**
     * @param processor receives the images
     * @param page the page scanned, or null when the page is given as a data provider
     */
    public ImageLinkFinder(ImageProcessor processor, WebItem page)
    {
        this.processor = processor;
        this.page = page;
    }

    protected void _scan(WebItemReference ref, HTMLData data) throws InterruptedException
    {
        documentBase = null;
        try {
            if (ref instanceof URLReference) {
                documentBase = ((URLReference) ref).getURL();
            } else if (ref instanceof FileReference) {
                documentBase = ((FileReference) ref).getFile().toURI().toURL();
            } else if (ref != null && ref.getWebItem() != null) {
                documentBase = new URL(ref.getWebItem().getBaseURL());
            }
        } catch (MalformedURLException e) {
            AppLogger.logException(e);
        }
        super._scan(ref, data);
    }

    public void processLink(String url, LinkType type) throws InterruptedException
    {
        if (!(type instanceof ImageLink) || url == null) {
            return;
        }
        URL base = documentBase;
        if (base == null) {
            base = getCurrentBaseURL();
        }
        Object image;
        try {
            URL u = (base == null) ? new URL(url) : new URL(base, url.replace('\\', '/'));
            if ("file".equals(u.getProtocol())) {
                image = new File(u.getPath());
            } else {
                image = u;
            }
        } catch (MalformedURLException e) {
            AppLogger.logException(e);
            return;
        }
        ImageAppender.append(processor, images, image, null, null);
    }

    /** Forms hold no images; nothing is done. */
    public void processForm(String form) throws InterruptedException
    {
    }
}
