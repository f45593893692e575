/*
 * Wraps a URL that lies outside a scanned site so that it can be named, typed, copied to a local
 * file, browsed from an error's menu and saved. The name is the last path segment, or the host
 * when that segment is empty. getTempFilePath downloads the content once and reuses the copy while
 * the file exists. Only the URL string is saved, after a version byte, and equality and hashing
 * use that same string.
 */
package webtool.site;

import com.ellelia.file.StrCacheReader;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.mime.MIMEType;
import webtool.tfm.TempFile;

/**
 * A reference to a URL that is not part of a web site tree, for example a
 * page or service tested directly by a tool.
 */
public class URLReference extends ExternalReference
{
    private static final int VERSION = 1;

    /**
     * The label of the browse action, looked up once when the class is loaded.
     */
    private static final String STR_BROWSE = WebtoolConstants.get("browse3");

    private URL url;

    /** Local copy of the content, made on demand. */
    private transient String tempPath;

    /**
     * Required for de-serialization.
     */
    public URLReference()
    {
    }

    public URLReference(URL url)
    {
        this.url = url;
    }

    public URL getURL()
    {
        return url;
    }

    public String getName()
    {
        String path = url.getPath();
        int idx = path.lastIndexOf('/');
        String name = (idx >= 0) ? path.substring(idx + 1) : path;
        return (name.length() == 0) ? url.getHost() : name;
    }

    public String displayString()
    {
        return (url == null) ? "" : url.toString();
    }

    public MIMEType getMIMEType()
    {
        return WebtoolApp.getWebtoolApp().getMIME().getType(url);
    }

    /**
     * Copies the content of the URL into a temporary file once.
     * @return the path of the copy, or null if the URL cannot be read
     */
    public synchronized String getTempFilePath()
    {
        // A cached path is reused only while its file is still on disk; if the file was deleted,
        // the content is downloaded again.
        if (tempPath != null && new File(tempPath).exists()) {
            return tempPath;
        }
        String[] ext = getMIMEType().getExtensions();
        try {
            TempFile temp;
            // The first extension of the MIME type, if there is one, becomes the file suffix.
            if (ext.length > 0) {
                temp = WebtoolApp.getWebtoolApp().getTempFilename(getName(), "." + ext[0]);
            } else {
                temp = WebtoolApp.getWebtoolApp().getTempFilename(getName());
            }
            File file = temp.getFile();
            InputStream in = url.openStream();
            // The nested finally blocks close the file and then the URL stream, even when a read
            // or a write fails.
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // The path is recorded only after the whole copy has succeeded, so a failed download
            // leaves no cached path.
            tempPath = file.getCanonicalPath();
            return tempPath;
        } catch (IOException e) {
            AppLogger.logException(e);
            return null;
        }
    }

    /**
     * Adds a browse action for the URL to an error's popup menu.
     */
    public JPopupMenu standardPopup(JPopupMenu menu, ErrorContext error)
    {
        if (menu == null) {
            menu = new JPopupMenu();
        }
        menu.add(new AbstractAction(STR_BROWSE) {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                WebtoolApp.getBrowser().show(url.toString());
            }
        });
        return menu;
    }

    protected int getHandleType()
    {
        return WebItemHandle.URL_HANDLE;
    }

    protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException
    {
        out.writeByteVersion(VERSION);
        out.writeUTF(url.toString(), "url");
    }

    public void readExternal(SerializationInput in, StrCacheReader scr) throws IOException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        // Rebuilds the URL from its saved string. A malformed string throws MalformedURLException,
        // which is an IOException.
        url = new URL(in.readUTF("url"));
    }

    public boolean equals(Object o)
    {
        // Two references are equal when their URL strings match, so equal URLs built separately
        // compare as equal; hashCode uses the same string.
        return (o instanceof URLReference) && displayString().equals(((URLReference) o).displayString());
    }

    public int hashCode()
    {
        return displayString().hashCode();
    }
}
