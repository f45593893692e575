package webtool.loadtest.sim.checks;

/**
 * Various constants common to the different checkers.
 */
public interface OutputCheckerConstants
{
    // Header of the XML file to be generated.
    public static final String NL_HEADER_XML = "<?xml version=\"1.0\"?>";
    /**
     * Element names used in the generated XML report.
     */
    public static final String NL_NODE_TEST = "Test";
    public static final String NL_NODE_CHECK = "Check";
    public static final String NL_NODE_DETAILS = "Details";
    public static final String NL_NODE_ERROR = "Error";
    // Category is either "Generic" or "Specific"
    public static final String NL_ATTR_CATEGORY = "category";
    // Non-unique name to characterized the generic or the specific error case
    public static final String NL_ATTR_NAME = "name";
    // "true" or "false", see below
    public static final String NL_ATTR_SUCCESS = "success";
    // Relative path within results folder for each widget.
    public static final String NL_ATTR_FILE = "file";
    // Runcount - either total, or failure/success depending on where used.
    public static final String NL_ATTR_RUN_COUNT = "runCount";
    // Failure count - either total, or failure/success depending
    // on where used.
    public static final String NL_ATTR_FAILURE_COUNT = "failureCount";
    /**
     * String values for the success attribute.
     */
    public static final String NL_VALUE_TRUE = "true";
    public static final String NL_VALUE_FALSE = "false";
    /**
     * Allowed values for the category attribute.
     */
    public static final String NL_VALUE_CAT_GENERIC = "Generic";
    public static final String NL_VALUE_CAT_SPECIFIC = "Specific";
    // File extension of generated XML file (without dot)
    public static final String NL_XML = "xml";
    // File extension (without dot)
    public static final String NL_TXT = "txt";
}
