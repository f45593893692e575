package webtool.data;

import java.awt.Component;

import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A DualControl choice edited in a text field, a password field or a text area.
 */
public class TextFieldOption extends TextOption
{
    private static final int AREA_ROWS = 4;

    private final boolean isPassword;
    private final boolean isTextArea;

    public TextFieldOption(String description)
    {
        this(description, false, false);
    }

    public TextFieldOption(String description, boolean isPassword, boolean isTextArea)
    {
        super(description);
        this.isPassword = isPassword;
        this.isTextArea = isTextArea;
    }

    /**
     * A password is kept as a password test value, so that it is shown masked.
     */
    public TestValue getValue()
    {
        if (isPassword)
            return new PasswordTestValue(getText());
        return super.getValue();
    }

    protected Component makeControl()
    {
        if (isTextArea)
            return new JTextArea(AREA_ROWS, 0);
        return isPassword ? new JPasswordField() : new JTextField();
    }

    protected Component wrap(Component control)
    {
        return isTextArea ? new JScrollPane(control) : control;
    }

    protected void setControlText(Component control, String text)
    {
        ((JTextComponent)control).setText(text);
    }

    protected String getControlText(Component control)
    {
        return ((JTextComponent)control).getText();
    }
}
