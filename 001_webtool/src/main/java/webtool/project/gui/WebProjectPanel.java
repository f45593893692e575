/*
 * Tabbed editor for a web project: the Basic tab is built at once, while the Dictionary,
 * Attributes and Passwords tabs are built by ControlFactory callbacks on first need. Each factory
 * stores its panel in a field, so apply pushes changes only from panels that have been created.
 * The Attributes tab exists only when the GRS licence check passes. Name changes and the file
 * location are forwarded to the basic properties panel.
 */
package webtool.project.gui;

import com.ellelia.app.App;
import com.ellelia.app.AppLicenseValidator;
import com.ellelia.gui.Applyable;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.NameChangeListener;
import com.ellelia.gui.NameChanger;
import com.ellelia.swing.LazyJTabbedPane;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.NotYetImplementedException;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import webtool.app.WebtoolConstants;
import webtool.gui.GRTAttributePanel;
import webtool.project.WebProject;
import webtool.spelltool.gui.DictionaryPanel;

/**
 * A project tab panel.
 */
//-------------------------------------------------------------------------
public class WebProjectPanel extends LazyJTabbedPane
    implements Applyable, NameChanger
//-------------------------------------------------------------------------
{
    private static final String STR_BASIC = WebtoolConstants.get("basic");
    private static final String STR_DICTIONARY = WebtoolConstants.get("dictionary");
    private static final String STR_PASSWORDS = WebtoolConstants.get("passwords2");

    WebProject project;
    BasicProperties basic;
    protected DictionaryPanel dictTab;
    GRTAttributePanel attrs;
    protected RealmPasswordPanel passwordTab;

    WebProjectPanel(WebProject project)
    {
        super(JTabbedPane.TOP);
        checkLockable(true);

        this.project = project;
        basic = new BasicProperties(this.project, true);
        addTab(STR_BASIC, new JScrollPane(basic));
        // The factory runs later, so dictTab stays null until this tab is first built.
        addLazyTab(STR_DICTIONARY,
                new ControlFactory() {
                    public Component createControl() {
                        dictTab = new DictionaryPanel(project);
                        App.setHelp(dictTab, "panelpra.htm");
                        return dictTab;
                    }
                });
        // Without this licence flag the tab is never added and attrs stays null.
        if (AppLicenseValidator.isGRSEnabled()) {
            addLazyTab(WebtoolConstants.get("attributes"),
                    new ControlFactory() {
                        public Component createControl() {
                            attrs = new GRTAttributePanel(
                                project.getGRSAttributes());
                            App.setHelp(attrs, "grtmain.htm");
                            return attrs;
                        }
                    });
        }

        addLazyTab(STR_PASSWORDS,
                new ControlFactory() {
                    public Component createControl() {
                        passwordTab = new RealmPasswordPanel(project);
                        App.setHelp(passwordTab, "panelpra.htm");
                        return passwordTab;
                    }
                });
    }

    /**
     * Basic properties are always applied; the lazy tabs are null-checked because an unopened tab
     * has no panel.
     */
    public void apply()
    {
        basic.apply();
        if (dictTab != null) {
            dictTab.apply();
        }
        if (attrs != null) {
            attrs.apply();
        }
        if (passwordTab != null) {
            // The passwords panel commits through setValues rather than apply.
            passwordTab.setValues();
        }
    }

    public void applyName()
    {
        basic.applyName();
    }

    /**
     * Listeners are not supported; any call throws.
     */
    public void addNameChangeListener(NameChangeListener l)
    {
        throw new NotYetImplementedException();
    }

    public void setFile(BaseLocation file) { basic.setFile(file); }
}
