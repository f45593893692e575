package webtool.form.gui;

import com.ellelia.data.DataSource;

import java.awt.BorderLayout;
import java.util.List;

import webtool.data.ParameterizedValueControl;
import webtool.form.FormMultiValue;
import webtool.form.Input;

/**
 * An input control for a typed value: a fixed text, a data source column, or one of the
 * other choices of a form value (default, extracted, user defined, scripted ...).
 */
public class ValueInputControl extends InputControl
{
    private static final long serialVersionUID = 1L;

    private final FormMultiValue value;
    private final ParameterizedValueControl control;

    public ValueInputControl(Input input, FormMultiValue value, FormPanel panel,
                             boolean isPassword, boolean isTextArea)
    {
        super(input, panel);
        this.value = startValue(value);
        control = new ParameterizedValueControl(this.value, (List<String>)null, null, isPassword, isTextArea);
        add(control, BorderLayout.CENTER);
    }

    public FormMultiValue createFormMultiValue()
    {
        control.apply();
        return value;
    }

    public void updateColumnNames(DataSource source)
    {
        control.update(value, source == null ? null : source.getColumnNames());
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        control.setEnabled(enabled);
    }
}
