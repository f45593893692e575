package webtool.form.gui;

/**
 * The dialog or panel holding a form panel; it submits the form when the panel asks.
 */
public interface FormPanelContainer
{
    /**
     * Accepts the values shown and submits the form.
     */
    void submit();
}
