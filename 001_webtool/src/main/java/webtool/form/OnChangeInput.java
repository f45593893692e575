package webtool.form;

/**
 * A form input with an onchange handler.
 */
public interface OnChangeInput
{
    /**
     * @return the script of the onchange attribute, or null
     */
    String onChange();
}
