package webtool.form.gui;

import com.ellelia.data.DataSource;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import webtool.form.FormMultiValue;
import webtool.form.Input;

/**
 * The control of a form panel that edits the value one input takes in a test.
 */
public abstract class InputControl extends JPanel
{
    private static final long serialVersionUID = 1L;

    protected final Input input;
    protected final FormPanel panel;

    protected InputControl(Input input, FormPanel panel)
    {
        super(new BorderLayout());
        this.input = input;
        this.panel = panel;
    }

    public Input getInput()
    {
        return input;
    }

    /**
     * @return the value shown by the control, for the test
     */
    public abstract FormMultiValue createFormMultiValue();

    /**
     * Offers the columns of the data source for parameterized values; controls without
     * parameterized values ignore it.
     */
    public void updateColumnNames(DataSource source)
    {
    }

    /**
     * @return the value to start with: the test's, or else the input's default
     */
    protected FormMultiValue startValue(FormMultiValue value)
    {
        return value != null ? value : input.createDefaultTest();
    }
}
