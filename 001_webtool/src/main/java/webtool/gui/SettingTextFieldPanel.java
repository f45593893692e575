package webtool.gui;

import com.ellelia.app.PreferenceSetting;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

import webtool.app.WebtoolPreferences;

/**
 * A text field for a preference setting, with the setting's status label: the field is editable
 * only while the value may be set in these preferences.
 */
public class SettingTextFieldPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    private final SettingStatus status;
    private final JTextField field;

    public SettingTextFieldPanel(WebtoolPreferences prefs, PreferenceSetting setting, String label, String text)
    {
        super(new BorderLayout(5, 0));
        setOpaque(false);
        status = new SettingStatus(prefs, setting, label);
        field = new JTextField(text);
        status.setLabelFor(field);
        status.addDependentComponent(field);
        add(status, BorderLayout.WEST);
        add(field, BorderLayout.CENTER);
    }

    public SettingStatus getStatus()
    {
        return status;
    }

    public JTextField getTextField()
    {
        return field;
    }

    public String getText()
    {
        return field.getText();
    }

    public void setText(String text)
    {
        field.setText(text);
    }

    /**
     * Writes the chosen inherit and lock status to the setting.
     */
    public void applyStatus()
    {
        status.apply();
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        status.setEnabled(enabled);
    }
}
