package webtool.form.gui;

import javax.swing.JRadioButton;

import webtool.form.Input;

/**
 * One way to submit a form offered by a form panel: a submit button or image, a script of an
 * input's event, or the implied submit of a form without buttons. Its radio button says whether
 * it is chosen.
 */
public class SubmitInfo
{
    private final JRadioButton component;
    private final Input input;
    private final String event;
    private final String script;
    private final int index;

    /**
     * The implied submit of a form without submit buttons.
     */
    public SubmitInfo(JRadioButton component)
    {
        this(component, null, null, null, -1);
    }

    /**
     * A submit by the script of the input's event.
     */
    public SubmitInfo(JRadioButton component, Input input, String event, String script)
    {
        this(component, input, event, script, -1);
    }

    /**
     * A submit button or image; index is its place in the recorded test, or -1.
     */
    public SubmitInfo(JRadioButton component, Input input, int index)
    {
        this(component, input, null, null, index);
    }

    private SubmitInfo(JRadioButton component, Input input, String event, String script, int index)
    {
        this.component = component;
        this.input = input;
        this.event = event;
        this.script = script;
        this.index = index;
    }

    public JRadioButton getComponent()
    {
        return component;
    }

    /**
     * @return the input submitting, or null for the implied submit or a form script
     */
    public Input getInput()
    {
        return input;
    }

    public boolean isScripted()
    {
        return script != null;
    }

    public String getEvent()
    {
        return event;
    }

    public String getScript()
    {
        return script;
    }

    public int getIndex()
    {
        return index;
    }
}
