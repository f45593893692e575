package webtool.imagetest;

import java.util.Vector;

/**
 * A panel showing the image controls of an image verifier.
 */
public interface ImageVerifierContainer
{
    /** Shows a new list of image controls (ImageCriteria). */
    void resetImageVerifierControl(Vector controls);
}
