package webtool.imagetest;

import com.ellelia.api.Context;
import com.ellelia.reporting.Test;
import com.ellelia.tool.BatchContext;

import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.errview.MiscError;
import webtool.path.PathItem;
import webtool.tool.ErrorOutputBatchContext;

/**
 * The batch of an image verifier: the images of each page of a path are
 * loaded and matched against the verifier's image controls; a control no
 * image matched is reported as missing.
 */
public class ImageVerifierContext extends ErrorOutputBatchContext implements ImageProcessor
{
    private static final String STR_IMAGE_ERROR = WebtoolConstants.get("image.error");

    private final ImageVerifier verifier;
    private final Vector images = new Vector();
    private final Vector<ImageCriteria> found = new Vector<ImageCriteria>();
    private PathItem current;

    public ImageVerifierContext(boolean isRecursive, Context context, Test test, BatchContext parent, ImageVerifier verifier)
        throws InterruptedException
    {
        super(isRecursive, context, test, parent, null, verifier);
        this.verifier = verifier;
    }

    /**
     * Loads the images of a page (or the image itself).
     */
    public void process(PathItem item, String altText, ImageCriteria criteria)
    {
        current = item;
        images.removeAllElements();
        ImageAppender.append(this, images, item, altText, criteria);
    }

    /** Marks the image controls matched by an image. */
    public void process(Object obj, String contentType, String altText, ImageCriteria criteria)
    {
        Vector controls = verifier.getImageControls();
        if (controls == null) {
            return;
        }
        for (int i = 0; i < controls.size(); i++) {
            ImageCriteria c = (ImageCriteria) controls.elementAt(i);
            if (c.matches(criteria) && !found.contains(c)) {
                found.addElement(c);
            }
        }
    }

    public boolean isThreaded()
    {
        return false;
    }

    /**
     * Reports each image control of the verifier that no image matched, then starts over.
     */
    public void reportMissingImages()
    {
        Vector controls = verifier.getImageControls();
        if (controls != null) {
            for (int i = 0; i < controls.size(); i++) {
                ImageCriteria c = (ImageCriteria) controls.elementAt(i);
                if (!found.contains(c)) {
                    report(new MiscError(current, c.getLine(), STR_IMAGE_ERROR, c.getSelectionCriteria(), null));
                }
            }
        }
        found.removeAllElements();
    }
}
