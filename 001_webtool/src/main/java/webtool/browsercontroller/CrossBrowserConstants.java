package webtool.browsercontroller;

/**
 * <p>
 * This class names all of the static constants corresponding to validates.
 * </p>
 * 
 * <p>
 * It is also used as a Data Access Object, as the values are written to a
 * JavaScript file.
 * </p>
 * 
 * 
 */
public class CrossBrowserConstants {

    // Equals validate.
    public static final int VALIDATE_EQUALS = 0;

    // Contains validate.
    public static final int VALIDATE_CONTAINS = 1;

    // Starts with validate.
    public static final int VALIDATE_STARTS_WITH = 2;

    // Ends with validate.
    public static final int VALIDATE_ENDS_WITH = 3;

    // Is not present validate.
    public static final int VALIDATE_IS_NOT_PRESENT = 4;

    // Matches color validate.
    public static final int VALIDATE_MATCHES_COLOR = 5;

    // Default event type.
    public static final int EVT_DEFAULT = -1;

    // Browser navigated event number.
    public static final int EVT_BROWSER_NAVIGATED_EVENT = 0;

    // Window deleted event number.
    public static final int EVT_WINDOW_DELETED_EVENT = 1;

    // Browser closed event number
    public static final int EVT_BROWSER_CLOSED = 2;

    // Event response event number.
    public static final int EVT_EVENT_RESPONSE = 3;

    // User action event number.
    public static final int EVT_USER_ACTION_EVENT = 4;

    // extraction setup event number.
    public static final int EVT_EXTRACTION_SETUP_EVENT = 5;

    // extracted value response event number.
    public static final int EVT_EXTRACTED_VALUE_RESPONSE_EVENT = 6;

    // window contents event number.
    public static final int EVT_WINDOW_CONTENTS_EVENT = 7;

    // before user action event number.
    public static final int EVT_BEFORE_USER_ACTION_EVENT = 8;

    // debug message event number.
    public static final int EVT_DEBUG_MESSAGE_EVENT = 9;

    // before page load event.
    public static final int EVT_BEFORE_PAGE_LOAD_EVENT = 10;

    // page load complete event.
    public static final int EVT_PAGE_LOAD_COMPLETE_EVENT = 11;

    // log to framework event.
    public static final int EVT_LOG_TO_FRAMEWORK_EVENT = 12;

    // report error event.
    public static final int EVT_REPORT_ERROR = 13;

    // Default error message type.
    public static final int ERR_MSG_DEFAULT = -1;

    // error message: user action.
    public static final int ERR_MSG_USER_ACTION = 0;

    // error message: script error
    public static final int ERR_MSG_SCRIPT_ERROR = 1;

    // error message: misc fatal error
    public static final int ERR_MSG_MISC_FATAL = 2;

    // error message: assert error
    public static final int ERR_MSG_ASSERT_ERROR = 3;

    /**
     * Prefix to prepend when proposing a new equals sign for use in data
     * values.
     */
    private static final String WK_EQ = "WK_EQ";//$NON-NLS-1$

    /**
     * The replacement string that was chosen to represent the prefix proposed
     * above.
     */
    public static final String EQ_REPLACE = WK_EQ;
    /**
     * The key header for the asynchronous request in the
     * {@link HttpServletRequest} header to be used in monitor sniffing.
     */
    public static final String WK_ASYNCH_REQUEST = "WK-Asynch-Request";//$NON-NLS-1$

    /**
     * The prefix for all style properties. The prefix will help prevent someone
     * from using an illegal property. The basic intent is to call the method
     * {@link Element#getStyle()} and retrieve the value of the property by
     * calling the method {@link CSSStyleDeclaration#getPropertyValue(String)}
     * with the style property name appended to the prefix.
     */
    public static final String STYLE_PREFIX = "style_";//$NON-NLS-1$

    /**
     * The name of the property that specifies the selected index on a selected
     * element.
     */
    public static final String SELECTED_INDEX = "selectedIndex";//$NON-NLS-1$

    /**
     * The name of the property that specifies the selected text value on a selected
     * element.
     */
    public static final String SELECTED_VALUE = "selected_text_value";//$NON-NLS-1$

    /**
     * The name of the message when the diagnostic is an alert
     */
    public static final String DIAG_ALERT = "alert";//$NON-NLS-1$

    /**
     * The name of the message when the diagnostic is a confirm
     */
    public static final String DIAG_CONFIRM = "confirm";//$NON-NLS-1$

    /**
     * The name of the message when the diagnostic is a prompt
     */
    public static final String DIAG_PROMPT = "prompt";//$NON-NLS-1$
    
    /*
     *  Represents the state of an element via EmbeddedBrowser
     *  Constants
     */
    public static final int ELEM_STATE_VISIBLE = 0;
    
    /**
     * Every public static final field in this class is written by ClassToJSConverter as _WK_<name>
     * into commonscripts/Constants.js. Renaming, removing or renumbering a field therefore changes
     * names and values the scripts read, and the converter must be rerun after any change. Private
     * fields such as WK_EQ are not written; their value reaches the script only through a public
     * field like EQ_REPLACE. String values are emitted in double quotes and everything else
     * through toString, so a new public field should be a number or a String. The event, validate
     * and error codes must stay in step with the script side, since both use these same numbers.
     */
    public static final int ELEM_STATE_EDITABLE = 1;

}
