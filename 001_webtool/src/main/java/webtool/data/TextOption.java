package webtool.data;

import java.awt.Component;

/**
 * A DualControl choice whose value is text typed into a control. The text is kept while no
 * control exists, and handed to the control once it is made.
 */
public abstract class TextOption extends DualControlOption
{
    private final String description;
    private String text = "";
    private Component control;
    private Component shown;

    protected TextOption(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Makes the control showing the text; it is made once and kept.
     */
    public Component createControl()
    {
        if (control == null) {
            control = makeControl();
            setControlText(control, text);
            shown = wrap(control);
        }
        return shown;
    }

    /**
     * @return the component shown for the editing control, e.g. the control in a scroll pane
     */
    protected Component wrap(Component control)
    {
        return control;
    }

    /**
     * @return the editing control made by createControl, or null before that
     */
    public Component getControl()
    {
        return control;
    }

    public void setText(String text)
    {
        this.text = text == null ? "" : text;
        if (control != null)
            setControlText(control, this.text);
    }

    /**
     * @return the text of the control, or the text set last when there is no control yet
     */
    public String getText()
    {
        if (control != null)
            text = getControlText(control);
        return text;
    }

    /**
     * The value is the text, as a string test value.
     */
    public TestValue getValue()
    {
        return new StringTestValue(getText());
    }

    /**
     * Makes the control that edits the text.
     */
    protected abstract Component makeControl();

    protected abstract void setControlText(Component control, String text);

    protected abstract String getControlText(Component control);
}
