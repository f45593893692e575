package webtool.gui;

import com.ellelia.app.PreferenceSetting;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;

import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;

/**
 * The label of a preference setting that can come from shared (group) preferences. In
 * preferences that have a parent, a click switches between inheriting the parent's value and
 * setting a value here; in parent preferences, a click switches whether the setting is locked for
 * the preferences below. The components that edit the value ("dependents") are enabled only while
 * the value may be set here. The choice reaches the setting through {@link #apply()}.
 */
public class SettingStatus extends JLabel
{
    private static final long serialVersionUID = 1L;
    private static final String STR_INHERIT = WebtoolConstants.get("inherit");
    private static final String NL_MARK_INHERIT = " [^]"; //$NON-NLS-1$
    private static final String NL_MARK_LOCKED = " [#]"; //$NON-NLS-1$

    private final WebtoolPreferences prefs;
    private final PreferenceSetting setting;
    private final String text;
    private final Vector<Component> dependents = new Vector<Component>();
    private boolean inherit;
    private boolean locked;

    public SettingStatus(WebtoolPreferences prefs, PreferenceSetting setting)
    {
        this(prefs, setting, ""); //$NON-NLS-1$
    }

    public SettingStatus(WebtoolPreferences prefs, PreferenceSetting setting, String text)
    {
        super(text);
        this.prefs = prefs;
        this.setting = setting;
        this.text = text == null ? "" : text; //$NON-NLS-1$
        inherit = setting != null && setting.isInherit();
        locked = setting != null && setting.isLocked();
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (isEnabled())
                    toggle();
            }
        });
        showStatus();
    }

    public PreferenceSetting getSetting()
    {
        return setting;
    }

    /**
     * Adds a component that edits the value of the setting.
     */
    public void addDependentComponent(Component c)
    {
        dependents.add(c);
        c.setEnabled(isEnabled() && areDependentsEnabled());
    }

    /**
     * @return true if the value may be set in these preferences
     */
    public boolean areDependentsEnabled()
    {
        if (setting == null)
            return true;
        if (hasParentSetting())
            return !inherit && setting.allowSetStatus();
        return true;
    }

    /**
     * Writes the chosen inherit and lock status to the setting.
     */
    public void apply()
    {
        if (setting == null || !setting.allowSetStatus())
            return;
        if (hasParentSetting())
            setting.setInherit(inherit);
        if (prefs != null && prefs.isParent())
            setting.setLocked(locked);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        updateDependents();
    }

    private boolean hasParentSetting()
    {
        return setting != null && setting.getParent() != null;
    }

    private void toggle()
    {
        if (setting == null || !setting.allowSetStatus())
            return;
        if (hasParentSetting())
            inherit = !inherit;
        else if (prefs != null && prefs.isParent())
            locked = !locked;
        else
            return;
        showStatus();
        updateDependents();
    }

    private void updateDependents()
    {
        boolean enabled = isEnabled() && areDependentsEnabled();
        for (Component c : dependents)
            c.setEnabled(enabled);
    }

    private void showStatus()
    {
        String mark = ""; //$NON-NLS-1$
        if (hasParentSetting() && inherit)
            mark = NL_MARK_INHERIT;
        else if (locked)
            mark = NL_MARK_LOCKED;
        setText(text + mark);
        setToolTipText(hasParentSetting() ? STR_INHERIT : null);
    }
}
