/*
 * Names each kind of browser command as a string constant and collects them all in NL_TYPES for
 * callers that need the full set.
 */
package webtool.browsercontroller;

/**
 * Supported types of browser commands
 */
public interface BrowserCommandConstants {
    /**
     * Each value is the literal command name; spellings mix underscores (type_without_focus,
     * new_browser) and camel case (doubleClick), so copy a value exactly rather than deriving it
     * from the constant name.
     */
    public static final String NL_NAVIGATE = "navigate"; //$NON-NLS-1$
    public static final String NL_CLICK = "click"; //$NON-NLS-1$
    public static final String NL_TYPE = "type"; //$NON-NLS-1$
    /**
     * Typing comes in four variants, crossing plain versus password with focusing the field first
     * or not.
     */
    public static final String NL_TYPE_WITHOUT_FOCUS = "type_without_focus"; //$NON-NLS-1$
    public static final String NL_TYPE_PASSWORD = "type_password"; //$NON-NLS-1$
    public static final String NL_TYPE_PASSWORD_WITHOUT_FOCUS = "type_password_without_focus"; //$NON-NLS-1$
    public static final String NL_WAIT = "wait"; //$NON-NLS-1$
    /**
     * A catch-all command kind, listed with the others in NL_TYPES.
     */
    public static final String NL_CUSTOM = "custom"; //$NON-NLS-1$
    public static final String NL_CLOSE = "close"; //$NON-NLS-1$
    public static final String NL_NEW_BROWSER = "new_browser"; //$NON-NLS-1$
    public static final String NL_ADD_SELECTION = "addSelection"; //$NON-NLS-1$
    public static final String NL_ANSWER_ON_NEXT_PROMPT = "answerOnNextPrompt"; //$NON-NLS-1$
    public static final String NL_ASSERT_ALERT = "assertAlert"; //$NON-NLS-1$
    public static final String NL_ASSERT_CONFIRMATION = "assertConfirmation"; //$NON-NLS-1$
    public static final String NL_ASSERT_PROMPT = "assertPrompt"; //$NON-NLS-1$
    public static final String NL_CHECK = "check"; //$NON-NLS-1$
    public static final String NL_CHOOSE_CANCEL_ON_NEXT_CONFIRMATION = "chooseCancelOnNextConfirmation"; //$NON-NLS-1$
    public static final String NL_DOUBLE_CLICK = "doubleClick"; //$NON-NLS-1$
    public static final String NL_DRAGDROP = "dragdrop"; //$NON-NLS-1$
    public static final String NL_FIRE_EVENT = "fireEvent"; //$NON-NLS-1$
    public static final String NL_GO_BACK = "goBack"; //$NON-NLS-1$
    public static final String NL_KEY_DOWN = "keyDown"; //$NON-NLS-1$
    public static final String NL_KEY_PRESS = "keyPress"; //$NON-NLS-1$
    public static final String NL_KEY_UP = "keyUp"; //$NON-NLS-1$
    public static final String NL_MOUSE_DOWN = "mouseDown"; //$NON-NLS-1$
    public static final String NL_MOUSE_MOVE = "mouseMove"; //$NON-NLS-1$
    public static final String NL_MOUSE_OVER = "mouseOver"; //$NON-NLS-1$
    public static final String NL_MOUSE_UP = "mouseUp"; //$NON-NLS-1$
    public static final String NL_REFRESH = "refresh"; //$NON-NLS-1$
    public static final String NL_REMOVE_SELECTION = "removeSelection"; //$NON-NLS-1$
    public static final String NL_SELECT = "select"; //$NON-NLS-1$
    public static final String NL_SUBMIT = "submit"; //$NON-NLS-1$
    public static final String NL_UNCHECK = "uncheck"; //$NON-NLS-1$

    /**
     * Holds each of the 33 constants above exactly once, mostly in alphabetical order of value; a
     * new command constant has to be added here as well, or it will be missing from this list. As
     * an interface field the array is implicitly public, static and final, but only the reference
     * is final.
     */
    public static final String[] NL_TYPES = {
        NL_ADD_SELECTION,
        NL_ANSWER_ON_NEXT_PROMPT,
        NL_ASSERT_ALERT,
        NL_ASSERT_CONFIRMATION,
        NL_ASSERT_PROMPT,
        NL_CHECK,
        NL_CHOOSE_CANCEL_ON_NEXT_CONFIRMATION,
        NL_CLICK,
        NL_CLOSE,
        NL_DOUBLE_CLICK,
        NL_DRAGDROP,
        NL_FIRE_EVENT,
        NL_GO_BACK,
        NL_KEY_DOWN,
        NL_KEY_PRESS,
        NL_KEY_UP,
        NL_MOUSE_DOWN,
        NL_MOUSE_MOVE,
        NL_MOUSE_OVER,
        NL_MOUSE_UP,
        NL_NAVIGATE,
        NL_NEW_BROWSER,
        NL_CUSTOM,
        NL_REFRESH,
        NL_REMOVE_SELECTION,
        NL_SELECT,
        NL_SUBMIT,
        NL_TYPE,
        NL_TYPE_WITHOUT_FOCUS,
        NL_TYPE_PASSWORD,
        NL_TYPE_PASSWORD_WITHOUT_FOCUS,
        NL_UNCHECK,
        NL_WAIT
    };
}
