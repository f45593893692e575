/*
 * Holds a snapshot of one browser window: its url, its own, top and parent names, the parent url,
 * the page html, the charset and whether it is the top-level window. Values enter through the
 * constructor or readFrom and leave through getters. writeOn and readFrom wrap the data in an
 * outer record with its own version 1 and the class name, while writeExternal and readExternal
 * carry the fields under VERSION. The field order in writeExternal must match the order
 * readExternal reads for version 4.
 */
package webtool.browsercontroller;

import com.ellelia.file.FileUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class WindowContents {
    /**
     * Version of the field data written by writeExternal, independent of the wrapper version
     * written by writeOn.
     */
    private static final int VERSION = 4;

    /**
     * Charset assumed for version 1 data, which stores none.
     */
    private static final String NL_UTF8 = "UTF-8";

    /** window.location.href of the window at the time of snapshot */
    private String url;
    /** window.name of the window at the time of snapshot */
    private String windowName;
    /** window.top.name */
    private String topWindowName;
    /** window.parent.name */
    private String parentWindowName;
    /** window.parent.location.href */
    private String parentUrl;
    private String html;
    private String charSet;

    private boolean isTopLevelWindow;

    /**
     * No-argument constructor that readFrom needs when it creates the instance from the class name
     * in the stream.
     */
    public WindowContents() {
    }

    public WindowContents(String url, String windowName, String topWindowName,
            String parentWindowName, String parentUrl, String html, String charSet,
            boolean isTopLevelWindow) {
        this.url = url;
        this.windowName = windowName;
        this.topWindowName = topWindowName;
        this.parentWindowName = parentWindowName;
        // Only parentUrl and html are turned from null into empty text; the other strings are kept
        // even when null.
        this.parentUrl = parentUrl != null ? parentUrl : ""; //$NON-NLS-1$

        this.html = html != null ? html : ""; //$NON-NLS-1$
        this.charSet = charSet;
        this.isTopLevelWindow = isTopLevelWindow;
    }

    public String getURL() {
        return url;
    }

    public String getWindowName() {
        return windowName;
    }
    
    public String getTopWindowName() {
        return topWindowName;
    }
    
    public String getParentWindowName() {
        return parentWindowName;
    }
    
    public String getParentUrl() {
        return parentUrl;
    }

    public String getHTML() {
        return html;
    }

    public String getCharSet() {
        return charSet;
    }

    public boolean getIsTopLevelWindow() {
        return isTopLevelWindow;
    }

    // serializable

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        // Version 4 adds the parent url, versions 2 and later store the charset.
        if (version < 1 || version > 4) {
            throw new UnsupportedVersion(version);
        }
        // Cases fall through so newer versions read their extra leading fields first: version 4
        // reads parentUrl and then charSet, versions 3 and 2 read only charSet, and version 1
        // reads neither.
        switch (version) {
        case 4:
            parentUrl = in.readUTF("parentUrl");
            //$FALL-THROUGH$
        case 3:
        case 2:
            charSet = FileUtil.readUTF(in, "charSet");
        case 1:
            break;
        default:
            throw new UnsupportedVersion(version);
        }
        url = FileUtil.readUTF(in, "url");
        if (url == null) {
            url = "";
        }
        windowName = FileUtil.readUTF(in, "windowName");
        if (windowName == null) {
            windowName = "";
        }
        topWindowName = FileUtil.readUTF(in, "topWindowName");
        if (topWindowName == null) {
            topWindowName = "";
        }
        parentWindowName = FileUtil.readUTF(in, "parentWindowName");
        if (parentWindowName == null) {
            parentWindowName = "";
        }
        if (version < 4) {
            parentUrl = "";
        }
        // Version 3 and later store the html compressed
        if (version < 3) {
        html = in.readLongString("html");
        } else {
            // charSet has to be set before this read, which the switch above ensures for version 3
            // and later.
            html = FileUtil.readCompressedString(in, charSet, "html");
        }
        if (html == null) {
            html = "";
        }
        isTopLevelWindow = in.readBoolean("isTopLevelWindow");
        // Done last because version 1 data carries no charset and never takes the compressed html
        // path above.
        if (version < 2) {
            charSet = NL_UTF8;
        }
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        out.writeUTF(parentUrl, "parentUrl");
        FileUtil.writeUTF(out, charSet, "charSet");
        FileUtil.writeUTF(out, url, "url");
        FileUtil.writeUTF(out, windowName, "windowName");
        FileUtil.writeUTF(out, topWindowName, "topWindowName");
        FileUtil.writeUTF(out, parentWindowName, "parentWindowName");
        FileUtil.writeCompressedString(out, html, charSet, "html");
        out.writeBoolean(isTopLevelWindow, "isTopLevelWindow");
    }

    // serialization boilerplate

    public static WindowContents readFrom(SerializationInput in) throws IOException,
            ClassNotFoundException {
        // Checks the wrapper version, then builds the class named in the stream through its
        // no-argument constructor, so it must be WindowContents or a subclass; reflective failures
        // come out as IOException and an unknown class as ClassNotFoundException.
        in.startClass();
        int version = in.readByteVersion();
        if (version != 1) {
            throw new UnsupportedVersion(version);
        }
        String className = in.readClassName();
        WindowContents windowContents;

        try {
            windowContents = (WindowContents) Class.forName(className).newInstance();
        } catch (InstantiationException e) {
            throw new IOException(e);
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }

        windowContents.readExternal(in);
        in.endClass();
        return windowContents;
    }

    /**
     * Writes the same layout readFrom expects: class start, wrapper version, class name, fields,
     * class end.
     */
    public final void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeByteVersion(1); // NOT VERSION
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

}
