package webtool.imagetest;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.reporting.Test;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.imagetest.gui.ImageViewerWindow;
import webtool.imagetest.gui.ViewImagesControl;
import webtool.mime.MIMEManager;
import webtool.mime.MIMEType;
import webtool.site.WebItem;
import webtool.tool.WebTool;

/**
 * Tool that loads image(s) and displays them in a viewer.
 */

public class ViewImages extends WebTool {

    private static final String STR_VIEW_IMAGES = WebtoolConstants.get("view.images");

    private static final String VIEW_IMAGES_NAME = "ViewImages";

    private static final String MIME_IMAGE_GIF = "image/gif";

    private static final String MIME_IMAGE_JPEG = "image/jpeg";

    private static final String MIME_IMAGE_PNG = "image/png";

    private static final String MIME_TEXT_HTML = "text/html";

    /**
     * Format number written first by writeExternal. readExternal accepts 1 up to this value, so
     * raising it needs a matching case there.
     */
    private static final int VERSION = 2;

    public static final String NAME = STR_VIEW_IMAGES;

    public static final String DEFAULT_ICON = VIEW_IMAGES_NAME;

    /** The default maximum height allowed for a thumbnail */
    private static final int DEFAULT_SZ = 100;

    /** The maximum height allowed for a thumbnail */
    int sz = DEFAULT_SZ;

    /**
     * Whether or not to display information about the thumbnails, such as file
     * names above them.
     */
    boolean showInfo = true;

    /**
     * Indicates that this tool should try to parse html, looking for images.
     */
    boolean acceptsHTML = true;

    /**
     * Temporary file for thumbnails.
     */
    File temp;

    /**
     * Creates a new ViewImages with the default name and icon.
     */

    public ViewImages() {
        super(NAME, DEFAULT_ICON);
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class, so a subclass instance never equals a ViewImages.
        // toolEquals compares the remaining state.
        if (obj == null || !obj.getClass().equals(getClass())) {
            return false;
        }
        return toolEquals(obj);
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    public ResultWindow getResultWindow() {
        return output;
    }

    @Override
    public ToolControl getNewControl() {
        return new ViewImagesControl(this);
    }

    public int getThumbnailSize() {
        return sz;
    }

    public void setThumbnailSize(int newSize) {
        sz = newSize;
    }

    public boolean getShowInfo() {
        return showInfo;
    }

    public void setShowInfo(boolean b) {
        showInfo = b;
    }

    public boolean getAcceptsHTML() {
        return acceptsHTML;
    }

    public void setAcceptsHTML(boolean b) {
        acceptsHTML = b;
    }

    /** Where the result will be written */
    protected ResultWindow output;

    /**
     * Gets the console and sets output to be its ImageViewerWindow.
     */
    @Override
    protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive,
        int setupFlags, Context context, Test test, BatchContext parent)
            throws InterruptedException {

        // Only when the setup flags ask for output is the console window fetched and cleared.
        // Otherwise output keeps whatever it held before.
        if (hasCreateOutput(setupFlags)) {
            // get the app's console
            Console console = App.getAppConsole();
            if (console != null) {
                // The cast fixes the window type; doApply casts output the same way before calling
                // process.
                output = (ImageViewerWindow) console.getResultWindow(this, true);
                // Clears thumbnails left from an earlier batch before this run adds new ones.
                output.clear();
                if (hasShowOutput(setupFlags)) {
                    console.showResults(output);
                }
            }
        } else {
            AppLogger.firewall("");
        }
        return super.createBatchContext(batch, isRecursive, setupFlags, context, test, parent);
    }

    /**
     * Ends the batch by calling ToolUtil.defaultEndBatch.
     */
    @Override
    public boolean endBatch(BatchContext b, Context context, boolean toolResult)
        throws InterruptedException {
        return ToolUtil.defaultEndBatch(b, context, toolResult);
    }

    @Override
    protected boolean doApply(ToolUsable input, BatchContext batchContext, Context context)
        throws InterruptedException {
        Object item = input.getSpecific();
        // get the console to change it
        final Console console = App.getAppConsole();
        // if we have the console, write the results there
        if (console != null) {
            try {
                // The window is fetched and shown on the Swing event thread. invokeAndWait blocks,
                // so output is assigned before the null check below reads it.
                SwingUtil.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        output = (ImageViewerWindow) console.getResultWindow(ViewImages.this, true);
                        console.showResults(output);
                    }
                });
            } catch (InvocationTargetException ex) {
                // If the runnable throws, the error is only logged and output keeps its earlier
                // value, which may be null.
                AppLogger.logException(ex);
            }
            // process this thing if we have the output
            if (output != null) {
                ((ImageViewerWindow) output).process(item, null, null);
            }
        }
        // Reports success even when there is no console and nothing was displayed.
        return true;
    }

    @Override
    public ActionKey[] getManagerKeys() {
        MIMEManager manager = WebtoolApp.getWebtoolApp().getMIME();
        // text/html is registered even when acceptsHTML is false; accepts() filters HTML out in
        // that case.
        return new ActionKey[] {
            manager.createMIMEType(MIME_IMAGE_GIF),
            manager.createMIMEType(MIME_IMAGE_JPEG),
            manager.createMIMEType(MIME_IMAGE_PNG),
            manager.createMIMEType(MIME_TEXT_HTML)
        };
    }

    /**
     * Returns true if the type of the given usable is a graphics format which
     * can be displayed, or HTML.
     * 
     * @param spec
     *            the usable to check
     */
    public static boolean canAccept(ToolUsable spec) {
        MIMEType type = getType(spec);
        // Unlike accepts(), this ignores the acceptsHTML setting and does not check the item's
        // class.
        if (type.isGraphic() || type.isHTML()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the tool can operate on the given object.
     */
    @Override
    public boolean accepts(ToolUsable usable) {
        if (super.accepts(usable)) {
            Object item = usable.getSpecific();
            // Only URL, WebItem and File items reach the type lookup; any other object is
            // rejected.
            if (item instanceof URL || item instanceof WebItem || item instanceof File) {
                MIMEType type = getType(usable);
                if (acceptsHTML) {
                    if (type.isGraphic() || type.isHTML()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return type.isGraphic();
                }
            }
        }
        return false;
    }

    /**
     * Returns a new ImageViewerWindow.
     * 
     * @param console
     *            console on which the new window will be displayed.
     */
    @Override
    public ResultWindow createResultWindow(Console console) {
        ImageViewerWindow win = new ImageViewerWindow(this, name);
        win.addMouseListener();
        return win;
    }

    /**
     * Reads ViewImages from source
     * 
     * @exception IOException
     *                if input errors occur.
     * @exception ClassNotFoundException
     */
    @Override
    protected void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        // An unknown version is rejected before the parent reads anything from the stream.
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }
        // Parent state sits between the version byte and this class's fields; writeExternal writes
        // them in the same order.
        super.readExternal(in);
        switch (version) {
            case 1:
            case 2:
                // These defaults match the ones passed to writeExternal, so a field absent from
                // the stream takes the same value.
                sz = in.readInt("sz", DEFAULT_SZ);
                showInfo = in.readBoolean("showInfo", true);
                acceptsHTML = in.readBoolean("acceptsHTML", true);
                // Data written at version 1 has its icon name replaced with DEFAULT_ICON.
                if (version < 2) {
                    setIconName(DEFAULT_ICON);
                }
                break;
            default:
                throw new UnsupportedVersion(version);
        }
    }

    /**
     * Writes ViewImages to output
     * 
     * @exception IOException
     *                if output errors occur.
     */
    @Override
    protected void writeExternal(SerializationOutput out)
        throws IOException {
        // Write order must mirror readExternal: version, parent state, then sz, showInfo,
        // acceptsHTML.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        out.writeInt(sz, "sz", DEFAULT_SZ);
        out.writeBoolean(showInfo, "showInfo", true);
        out.writeBoolean(acceptsHTML, "acceptsHTML", true);
    }

    public int hasErrorOutput() {
        return 0;
    }

    /**
     * This tool does provide non-error output, a window of images.
     */
    @Override
    public boolean hasNonErrorOutput() {
        return true;
    }

    protected void readTopExternal(SerializationInput in, int version) throws IOException,
        ClassNotFoundException {
        // Version 1 top-level data is read with readToolExternal; any other version goes through
        // readExternal, which reads its own version byte.
        if (version == 1) {
            readToolExternal(in);
        } else {
            readExternal(in);
        }
    }

}
