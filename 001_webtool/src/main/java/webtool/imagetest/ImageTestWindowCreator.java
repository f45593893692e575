/*
 * A ViewImages variant that sends each batch item to one ImageTestWindow rather than to its normal
 * output. The window is created on first request and gets the criteria list set through setImages.
 * The tool reports neither error nor normal output. Serialization puts its own version byte ahead
 * of the parent's data.
 */
package webtool.imagetest;

import com.ellelia.api.Context;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import webtool.imagetest.gui.ImageTestWindow;

public class ImageTestWindowCreator extends ViewImages {

    private static final String NL_IMAGE_TEST = "ViewImages";
    public static final String DEFAULT_ICON = "ViewImages";
    private static final int VERSION = 1;
    /**
     * Passed to the window when the window is created. A later setImages call does not replace a
     * window that already exists.
     */
    Vector imageCrits;

    public ImageTestWindowCreator() {
    }

    public void setImages(Vector imageCrits) {
        this.imageCrits = imageCrits;
    }

    public Vector getImages() {
        return imageCrits;
    }

    /**
     * The item goes to the window with null alt text and null criteria. The result is always true.
     */
    protected boolean doApply(ToolUsable input, BatchContext batchContext, Context context)
        throws InterruptedException
    {
        Object item = input.getSpecific();
        ((ImageTestWindow)getResultWindow()).process(item, null, null);
        return true;
    }

    public boolean endBatch(BatchContext b, Context context, boolean success)
        throws InterruptedException
    {
        return super.endBatch(b, context, success);
    }

    /**
     * Creates a new window on every call; getResultWindow instead reuses the one cached in output.
     */
    public ResultWindow createResultWindow(Console console) {
        return new ImageTestWindow(this, "", imageCrits);
    }

    public ResultWindow getResultWindow() {
        if(output == null)
            output = new ImageTestWindow(this, "", imageCrits);
        return output;
    }

    public int hasErrorOutput() {
        return 0;
    }

    public boolean hasNonErrorOutput() {
        return false;
    }

    /**
     * The version byte comes first and the parent's data after it, matching the order in
     * writeExternal.
     */
    protected void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if(version < 1 || version > 1)
            throw new UnsupportedVersion(version);
        super.readExternal(in);
        switch(version) {
        case 1:
            break;

        default:
            throw new UnsupportedVersion(version);
        }
    }

    protected void writeExternal(SerializationOutput out)
        throws IOException
    {
        out.writeByteVersion(1);
        super.writeExternal(out);
    }

    /**
     * Only another instance of exactly this class can be equal, and then toolEquals decides.
     */
    public boolean equals(Object obj) {
        if(obj != null && obj.getClass() == getClass())
            return toolEquals(obj);
        else
            return false;
    }

}
