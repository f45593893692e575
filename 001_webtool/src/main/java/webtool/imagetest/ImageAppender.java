/*
 * Fetches one image source (a site WebItem, a URL or a local File), reads its bytes fully into
 * memory and passes them with a content type and ImageCriteria to an ImageProcessor. The shared
 * images vector records what has been visited, and an entry is added before any fetching, so a
 * source that later fails or turns out to be HTML is not tried again. HTML sources are not
 * processed as images: an ImageLinkFinder scans them for image links instead. An IOException is
 * logged and an interruption is dropped silently, and both end the call without processing.
 */
package webtool.imagetest;

import com.ellelia.net.URLConnectionHandle;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.InputStreamConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.mime.MIMEType;
import webtool.site.Location;
import webtool.site.SiteUtil;
import webtool.site.WebItem;
import webtool.tool.FileDataProvider;
import webtool.tool.URLDataProvider;

public class ImageAppender {

    public ImageAppender() {
    }

    public static void append(ImageProcessor processor, Vector images, Object obj, String altText, ImageCriteria criteria) {
        if(images.contains(obj))
            return;
        images.add(obj);
        // type and out stay null until a branch reaches its read loop, and the code after the
        // branches relies on that.
        MIMEType type = null;
        ByteArrayOutputStream out = null;
        InputStream in;
        if(obj instanceof WebItem) {
            WebItem wi = (WebItem)obj;
            try {
                if(wi.isHTML()) {
                    // Only this branch gives the finder the WebItem as context; the URL and File
                    // branches pass null and scan through a data provider.
                    ImageLinkFinder finder = new ImageLinkFinder(processor, wi);
                    finder.scan(wi);
                    return;
                }
                Location source = wi.getSource();
                InputStreamConnection isc;
                // Items whose source has an FTP connection are opened with open(2); all others use
                // the no-argument open.
                if(source != null && source.hasFTPConnection()) {
                    isc = wi.open(2);
                } else {
                    isc = wi.open();
                }
                type = wi.getMIMEType();
                in = new BufferedInputStream(isc.getStream());
                // The inner finally closes the stream and then isc, even when a read fails.
                try {
                    out = new ByteArrayOutputStream();
                    int b;
                    // Copies the whole body one byte at a time, and the BufferedInputStream keeps
                    // each call from being a separate read on the underlying stream.
                    while((b = in.read()) != -1) {
                        out.write(b);
                    }
                } finally {
                    try {
                        in.close();
                    } finally {
                        isc.close();
                    }
                }
            }
            catch(IOException e) {
                AppLogger.logException(e);
                return;
            }
            catch(InterruptedException e) {
                return;
            }
        } else
        if(obj instanceof URL) {
            in = null;
            try {
                URLConnectionHandle handle = SiteUtil.openConnection((URL)obj);
                type = WebtoolApp.getWebtoolApp().getMIME().getType(handle);
                if(type.isHTML()) {
                    // The handle is disconnected before scanning, since the scan is given only the
                    // URL and not this handle.
                    handle.disconnect();
                    ImageLinkFinder finder = new ImageLinkFinder(processor, null);
                    finder.scan(new URLDataProvider((URL)obj));
                    return;
                }
                in = new BufferedInputStream(handle.getInputStream());
                out = new ByteArrayOutputStream();
                int b;
                while((b = in.read()) != -1) {
                    out.write(b);
                }
                in.close();
            }
            catch(IOException e) {
                AppLogger.logException(e);
                return;
            }
            catch(InterruptedException e) {
                return;
            }
            finally {
                closeInputStream(in);
            }
        } else
        if(obj instanceof File) {
            in = null;
            try {
                type = WebtoolApp.getWebtoolApp().getMIME().getType((File)obj);
                if(type.isHTML()) {
                    ImageLinkFinder finder = new ImageLinkFinder(processor, null);
                    finder.scan(new FileDataProvider((File)obj));
                    return;
                }
                in = new BufferedInputStream(new FileInputStream((File)obj));
                out = new ByteArrayOutputStream();
                int b;
                while((b = in.read()) != -1) {
                    out.write(b);
                }
            }
            catch(IOException e) {
                AppLogger.logException(e);
                return;
            }
            catch(InterruptedException e) {
                return;
            }
            finally {
                closeInputStream(in);
            }
        }
        // out is still null when obj matched none of the three types, so such objects are recorded
        // in images but never processed.
        if(out == null)
            return;
        byte imageData[] = out.toByteArray();
        // With no criteria from the caller, a new one is built around the object's URL string and
        // the bytes; otherwise the caller's criteria is updated in place with the new bytes.
        if(criteria == null)
            criteria = new ImageCriteria(-1, "", "", SiteUtil.getURLString(obj), imageData);
        else
            criteria.setImageData(imageData);
        final String contentType = type != null ? type.toString() : "";
        // criteria is reassigned above, so it is copied into a final local that the anonymous
        // Runnable can capture.
        final ImageCriteria newCrit = criteria;
        // A threaded processor gets the call through SwingUtil.invokeSoonest instead of on this
        // thread, so process may run after append has returned.
        if(processor.isThreaded()) {
            SwingUtil.invokeSoonest(new Runnable() {

                public void run() {
                    processor.process(obj, contentType, altText, newCrit);
                }

            });
        } else {
            processor.process(obj, contentType, altText, newCrit);
        }
    }

    /**
     * Closes a stream that may be null and logs a close failure instead of throwing it, so it
     * cannot replace the outcome of the finally block it runs in.
     */
    private static void closeInputStream(InputStream stream) {
        if(stream != null)
            try {
                stream.close();
            }
            catch(IOException ioe) {
                AppLogger.logException(ioe);
            }
    }

}
