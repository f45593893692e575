/*
 * A tool that checks a browser item's pages against a stored list of ImageCriteria and reports the
 * results through an error view. For each BrowserItem, doApply passes every HTML or graphic path
 * item to the ImageVerifierContext that createBatchContext builds, then asks it to report missing
 * images. The tool holds a granularity value, the criteria list and a handle to the browser item.
 * Serialization writes its version, then the parent's data, then these fields, and the AuxData
 * methods delegate to that same format.
 */
package webtool.imagetest;

import com.ellelia.api.Context;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewUser;
import webtool.imagetest.gui.ImageVerifierControl;
import webtool.path.BrowserItem;
import webtool.path.BrowserItemHandle;
import webtool.path.PathItem;
import webtool.site.AuxData;
import webtool.tool.BatchContextUtil;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.WebTool;

public class ImageVerifier extends WebTool
    implements ErrorViewUser, AuxData {

    private static final String STR_NAME = WebtoolConstants.get("image.verifier");
    private static final String STR_REPORT_CATEGORY = WebtoolConstants.get("report.category.expected.content");
    private static final String NL_ICON = "ViewImages";
    /**
     * Assigned from the localized name in the static block at the end of the class.
     */
    public static final String NAME;
    public static final String DEFAULT_ICON = "ViewImages";
    private static final int VERSION = 1;
    private Vector imageCrits;
    private double granularity;
    private BrowserItemHandle item;

    public ImageVerifier() {
        super(NAME, "ViewImages");
    }

    public ImageVerifier(BrowserItem item, double granularity) {
        super(NAME, "ViewImages");
        this.item = new BrowserItemHandle(item);
        this.granularity = granularity;
    }

    public double getGranularity() {
        return granularity;
    }

    public void setGranularity(double granularity) {
        this.granularity = granularity;
    }

    public BrowserItem getItem() {
        return item.getBrowserItem();
    }

    public void setItem(BrowserItem item) {
        this.item = new BrowserItemHandle(item);
    }

    /**
     * Creates the list on first use, so this getter never returns null.
     */
    public Vector getImageControls() {
        if(imageCrits == null)
            imageCrits = new Vector();
        return imageCrits;
    }

    public void setImageControls(Vector imageCrits) {
        this.imageCrits = imageCrits;
    }

    public void addImageControl(ImageCriteria criteria) {
        Vector imageControls = getImageControls();
        // The check uses ImageCriteria.equals, so a criterion with the same key and type as one
        // already listed is dropped.
        if(!imageControls.contains(criteria))
            imageControls.addElement(criteria);
    }

    public boolean doApply(ToolUsable input, BatchContext batchContext, Context context)
        throws InterruptedException
    {
        Object item = input.getSpecific();
        if(item instanceof BrowserItem) {
            // This cast holds because createBatchContext returns an ImageVerifierContext for
            // batches begun through this tool.
            ImageVerifierContext processor = (ImageVerifierContext)batchContext;
            BrowserItem bi = (BrowserItem)item;
            PathItem pItems[] = bi.getPathItems();
            for(int i = 0; i < pItems.length; i++) {
                PathItem pItem = pItems[i];
                if(pItem.isHTML() || getType(pItem).isGraphic())
                    processor.process(pItem, null, null);
            }

            // Runs once, after every path item has been scanned.
            processor.reportMissingImages();
            // Both branches return false.
            return false;
        } else {
            return false;
        }
    }

    protected BatchContext createBatchContext(BatchUsable batch, boolean isRecursive, int setupFlags, Context context, Test test, BatchContext parent)
        throws InterruptedException
    {
        return new ImageVerifierContext(isRecursive, context, test, parent, this);
    }

    public boolean endBatch(BatchContext b, Context context, boolean toolResult)
        throws InterruptedException
    {
        return BatchContextUtil.endErrorOutputBatchContext((ErrorOutputBatchContext)b, context, toolResult);
    }

    public BatchContext beginBatch(BatchUsable batch, boolean isRecursive, int setupFlags, Context thisContext, Test test, BatchContext parent)
        throws InterruptedException
    {
        // Adds flag 0x10 to whatever setup flags the caller passes.
        return super.beginBatch(batch, isRecursive, setupFlags | 0x10, thisContext, test, parent);
    }

    public boolean equals(Object obj) {
        if(obj != null && obj.getClass() == getClass())
            return toolEquals(obj);
        else
            return false;
    }

    public int hasErrorOutput() {
        return 1;
    }

    public boolean hasNonErrorOutput() {
        return false;
    }

    /**
     * Depends only on the tool name.
     */
    public int hashCode() {
        return getName().hashCode();
    }

    public ToolControl getNewControl() {
        return new ImageVerifierControl(this);
    }

    public ErrorView createErrorView(Console console) {
        // Looks up the app's error-output factory and builds a view for this tool's name.
        ErrorOutputFactory factory = (ErrorOutputFactory)AppFeatureProvider.getAppFeature(webtool.errview.ErrorOutputFactory.class);
        return factory.createErrorView(name);
    }

    protected void writeExternal(SerializationOutput out)
        throws IOException
    {
        out.writeByteVersion(1);
        super.writeExternal(out);
        out.writeDouble(granularity, "granularity");
        // The count comes first so readExternal knows how many criteria to read back.
        out.writeInt(imageCrits.size(), "imageCritsSize");
        for(Iterator it = imageCrits.iterator(); it.hasNext();) {
            ImageCriteria crit = (ImageCriteria)it.next();
            crit.writeOn(out);
        }

        // The item handle is written last; readExternal reads it back last, with this tool passed
        // in.
        item.writeOn(out);
    }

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
        // These fields follow the parent's data, in the order writeExternal wrote them.
        granularity = in.readDouble("granularity");
        imageCrits = new Vector();
        int numCrits = in.readInt("imageCritsSize");
        for(int i = 0; i < numCrits; i++)
            imageCrits.add(ImageCriteria.readFrom(in));

        item = BrowserItemHandle.readFrom(in, this);
    }

    /**
     * The cache flag is ignored; the AuxData form writes the same data as the normal form.
     */
    public void writeExternal(SerializationOutput out, boolean cache) throws IOException {
        writeExternal(out);
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException {
        readExternal(in);
        return 1;
    }

    public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException {
        // Always returns null.
        return null;
    }

    public boolean isTransient() {
        return false;
    }

    /**
     * Accepts only inputs the parent accepts whose specific object is a BrowserItem.
     */
    public boolean accepts(ToolUsable usable) {
        if(super.accepts(usable)) {
            Object item = usable.getSpecific();
            return item instanceof BrowserItem;
        }
        return false;
    }

    /**
     * Results appear in the error view from createErrorView.
     */
    public ResultWindow createResultWindow(Console console) {
        return createErrorView(console);
    }

    public String getReportType() {
        return STR_REPORT_CATEGORY;
    }

    static  {
        // Copies the localized name into NAME once, when the class loads.
        NAME = STR_NAME;
    }

}
