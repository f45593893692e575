package webtool.monkey.gui;

import com.ellelia.app.Lockable;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.gui.MiscPrefsPanel;
import webtool.locale.AppWebLocaleManagerProvider;
import webtool.locale.WebLocale;
import webtool.locale.WebLocaleManager;
import webtool.monkey.MonkeyProfile;

/**
 * Edits the browser settings of a MonkeyProfile. The constructor lays out agent name, locale and
 * cookie controls filled from the profile, and apply writes the controls back. In both combo boxes
 * index 0 means no explicit value and maps to null in the profile. lock and unlock go through
 * setEnabled, which disables each child control as well.
 */
class BrowserPanel extends JPanel
    implements Lockable
{

    /**
     * These labels are looked up once, in the static initializer at the end of the class.
     */
    private static final String STR_AGENT_NAME;
    private static final String STR_LOCALE;
    private static final String STR_USE_WEB_KING_SETTINGS;
    private static final String STR_ENABLE_COOKIES;
    MonkeyProfile profile;
    GridBagConstraints c;
    GridBagLayout bag;
    JLabel agentLabel;
    JComboBox agentName;
    JLabel localeLabel;
    JComboBox locale;
    JCheckBox cookies;
    WebLocaleManager manager;

    BrowserPanel(MonkeyProfile _profile)
    {
        super(new GridBagLayout());
        profile = _profile;
        bag = (GridBagLayout)getLayout();
        // One GridBagConstraints is reused for every component. setConstraints stores a copy, so
        // later changes to c affect only later components.
        c = new GridBagConstraints();
        c.insets.left = 2;
        c.insets.right = 2;
        c.insets.top = 2;
        c.insets.bottom = 2;
        c.gridy = 0;
        agentLabel = new JLabel(STR_AGENT_NAME);
        agentLabel.setDisplayedMnemonic('A');
        bag.setConstraints(agentLabel, c);
        add(agentLabel);
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        WebtoolPreferences prefs = app.getWebtoolPreferences();
        agentName = MiscPrefsPanel.getAgentBox(prefs, profile._getAgentName(), true);
        agentLabel.setLabelFor(agentName);
        // Fields sit in column 1 with weightx 1 and horizontal fill (fill 2), so they absorb extra
        // width while the labels in column 0 keep their size.
        c.gridx = 1;
        c.weightx = 1.0D;
        c.fill = 2;
        bag.setConstraints(agentName, c);
        add(agentName);
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.0D;
        localeLabel = new JLabel(STR_LOCALE);
        localeLabel.setDisplayedMnemonic('L');
        bag.setConstraints(localeLabel, c);
        add(localeLabel);
        manager = AppWebLocaleManagerProvider.getLocaleManager();
        Vector v = new Vector();
        // selected stays 0, the settings entry, if the profile has no locale or the lookup result
        // is not among the complete locales.
        int selected = 0;
        int index = 0;
        v.addElement(STR_USE_WEB_KING_SETTINGS);
        Object selectedLocale = null;
        if(profile.getLocale() != null)
            selectedLocale = manager.lookup(profile.getLocale(), true);
        WebLocale webLocale;
        // Complete locales fill indices 1..n in iterator order, matched by identity against the
        // lookup result. If the lookup returns the third locale, index reaches 3 at that element
        // and the box opens on entry 3.
        for(Iterator i = manager.getCompleteLocales().iterator(); i.hasNext(); v.addElement(webLocale.getName()))
        {
            webLocale = (WebLocale)i.next();
            index++;
            if(webLocale == selectedLocale)
                selected = index;
        }

        locale = new JComboBox(v);
        locale.setSelectedIndex(selected);
        localeLabel.setLabelFor(locale);
        c.gridx = 1;
        c.weightx = 1.0D;
        c.fill = 2;
        bag.setConstraints(locale, c);
        add(locale);
        c.gridx = 0;
        c.gridy++;
        // The cookie box spans both columns of the third row.
        c.gridwidth = 2;
        c.weightx = 0.0D;
        cookies = new JCheckBox(STR_ENABLE_COOKIES, profile.getCookiesEnabled());
        cookies.setMnemonic('C');
        bag.setConstraints(cookies, c);
        add(cookies);
    }

    void apply()
    {
        String name;
        Object c;
        // Index 0 clears the agent name. Any other index, including -1 when a value not in the
        // list was typed, stores the trimmed editor text, so a typed name is kept.
        int x = agentName.getSelectedIndex();
        if(x == 0)
        {
            profile.setAgentName(null);
        } else
        {
            c = agentName.getEditor().getEditorComponent();
            name = ((JTextField)c).getText().trim();
            profile.setAgentName(name);
        }
        x = locale.getSelectedIndex();
        if(x == 0)
            profile.setLocale(null);
        else
        if(locale.isEditable())
        {
            c = locale.getEditor().getEditorComponent();
            name = ((JTextField)c).getText().trim();
            profile.setLocale(name);
        } else
        {
            name = (String)locale.getSelectedItem();
            profile.setLocale(name);
        }
        profile.setCookiesEnabled(cookies.isSelected());
    }

    public void lock()
    {
        setEnabled(false);
    }

    public void unlock()
    {
        setEnabled(true);
    }

    /**
     * JPanel.setEnabled does not reach child components, so each control is switched explicitly.
     */
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        agentLabel.setEnabled(b);
        agentName.setEnabled(b);
        localeLabel.setEnabled(b);
        locale.setEnabled(b);
        cookies.setEnabled(b);
    }

    static 
    {
        STR_AGENT_NAME = WebtoolConstants.get("agent.name");
        STR_LOCALE = WebtoolConstants.get("locale");
        STR_USE_WEB_KING_SETTINGS = WebtoolConstants.get("use.melririx.settings");
        STR_ENABLE_COOKIES = WebtoolConstants.get("enable.cookies");
    }
}
