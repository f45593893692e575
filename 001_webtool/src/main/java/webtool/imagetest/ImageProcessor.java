package webtool.imagetest;

/**
 * Receives the images that ImageAppender loads.
 */
public interface ImageProcessor
{
    /**
     * Handles one image.
     * @param obj where the image came from (a WebItem, URL or File)
     * @param contentType the MIME type of the image, or ""
     * @param altText the alternative text of the image, or null
     * @param criteria the criteria selecting the image, holding its bytes
     */
    void process(Object obj, String contentType, String altText, ImageCriteria criteria);

    /** @return true if process must be called on the event thread */
    boolean isThreaded();
}
