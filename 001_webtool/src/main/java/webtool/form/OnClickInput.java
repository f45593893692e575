package webtool.form;

/**
 * A form input with an onclick handler.
 */
public interface OnClickInput
{
    /**
     * @return the script of the onclick attribute, or null
     */
    String onClick();
}
