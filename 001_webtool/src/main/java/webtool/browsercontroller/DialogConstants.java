package webtool.browsercontroller;

/**
 * UNKNOWN_DIALOG_TYPE is negative, so it never equals one of the 0 to 2 types.
 */
public interface DialogConstants {
    /** Dialog type. */
    public static final int UNKNOWN_DIALOG_TYPE = -1;

    /** Dialog type. */
    public static final int ALERT_DIALOG_TYPE = 0;

    /** Dialog type. */
    public static final int CONFIRM_DIALOG_TYPE = 1;

    /** Dialog type. */
    public static final int PROMPT_DIALOG_TYPE = 2;
}
