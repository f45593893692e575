package webtool.gui;

import com.ellelia.app.IntegerSetting;

import webtool.app.WebtoolPreferences;

/**
 * The status label of the setting that says whether tools run on the items below a chosen item
 * (always, never, or after asking).
 */
public class AskIterateStatus extends SettingStatus
{
    private static final long serialVersionUID = 1L;

    public AskIterateStatus(WebtoolPreferences prefs, IntegerSetting setting, String text)
    {
        super(prefs, setting, text);
    }
}
