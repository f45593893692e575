package webtool.gui;

import com.ellelia.app.LongSetting;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;

/**
 * Chooses how a kind of connection is logged: not at all (0), in one log shared by all
 * connections (1), or in a log for each connection (2); with the timeout of such connections,
 * in seconds.
 */
public class LoggingPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    private static final String STR_NONE = WebtoolConstants.get("none");
    private static final String STR_LOG = WebtoolConstants.get("log");
    private static final String STR_LOGS = WebtoolConstants.get("number.of.log.files");
    private static final String STR_TIMEOUT = WebtoolConstants.get("timeout.sec");

    private final JRadioButton[] buttons = new JRadioButton[3];
    /** the timeout, in seconds */
    final SettingTextFieldPanel timeout;

    /**
     * @param state the present choice, 0 to 2
     * @param vertical whether the choices are shown one below the other
     * @param timeoutSetting the setting of the timeout
     * @param timeoutSeconds the present timeout, in seconds
     */
    public LoggingPanel(String title, int state, boolean vertical, WebtoolPreferences prefs,
            LongSetting timeoutSetting, long timeoutSeconds)
    {
        super(new GridLayout(0, 1));
        setOpaque(false);
        setBorder(new TitledBorder(title));
        JPanel choices = new JPanel(vertical ? new GridLayout(0, 1) : new FlowLayout(FlowLayout.LEFT));
        choices.setOpaque(false);
        ButtonGroup group = new ButtonGroup();
        String[] labels = { STR_NONE, STR_LOG, STR_LOGS };
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new JRadioButton(labels[i], i == state);
            buttons[i].setOpaque(false);
            group.add(buttons[i]);
            choices.add(buttons[i]);
        }
        add(choices);
        timeout = new SettingTextFieldPanel(prefs, timeoutSetting, STR_TIMEOUT, Long.toString(timeoutSeconds));
        add(timeout);
    }

    /**
     * @return the choice: 0 no log, 1 one log, 2 a log for each connection
     */
    public int getValue()
    {
        for (int i = 0; i < buttons.length; i++)
            if (buttons[i].isSelected())
                return i;
        return 0;
    }

    /**
     * @return the timeout entered, in seconds; 0 if it is not a number
     */
    public long getTimeout()
    {
        try {
            return Long.parseLong(timeout.getText().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        for (JRadioButton b : buttons)
            b.setEnabled(enabled);
        timeout.setEnabled(enabled);
    }
}
