package webtool.gui;

import com.ellelia.app.Lockable;
import com.ellelia.app.Preferences;
import com.ellelia.gui.ModalDialog;
import com.ellelia.gui.PreferencesPanel;
import com.ellelia.util.AppLogger;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import webtool.app.TabDescriptor;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;

/**
 * The preferences dialog: a list of pages (the Tab entries of the configuration) on the left and
 * the chosen page on the right. A page is made when first chosen, from its panel class, given the
 * preferences. OK and Apply store what the pages made so far show; OK also saves the preferences.
 * The page shown last is chosen first the next time.
 */
public class PreferencesDialog extends ModalDialog
{
    private static final long serialVersionUID = 1L;
    private static final String STR_TITLE = WebtoolConstants.get("preferences2");
    private static final String STR_OK = WebtoolConstants.get("ok");
    private static final String STR_CANCEL = WebtoolConstants.get("cancel");
    private static final String STR_APPLY = WebtoolConstants.get("apply");
    private static final String NL_CANNOT_CREATE_PANEL = "Cannot create preferences panel for "; //$NON-NLS-1$

    private static String defaultSelection = null;

    private final WebtoolPreferences prefs;
    private final Vector<TabDescriptor> descriptors = new Vector<TabDescriptor>();
    private final Hashtable<String, Component> pages = new Hashtable<String, Component>();
    private final CardLayout cards = new CardLayout();
    private final JPanel pagePanel = new JPanel(cards);
    private final JList list = new JList();

    public PreferencesDialog(Frame owner, WebtoolPreferences prefs)
    {
        super(owner, STR_TITLE);
        this.prefs = prefs;
    }

    /**
     * @return the name of the page chosen first, or null
     */
    public static String getDefaultSelection()
    {
        return defaultSelection;
    }

    public static void setDefaultSelection(String name)
    {
        defaultSelection = name;
    }

    /**
     * Builds the dialog for the pages, in the order given.
     */
    public void intializeGUI(Iterator<TabDescriptor> it)
    {
        Vector<String> names = new Vector<String>();
        while (it.hasNext()) {
            TabDescriptor d = it.next();
            descriptors.add(d);
            names.add(d.toString());
        }
        list.setListData(names);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting())
                    showPage(list.getSelectedIndex());
            }
        });

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list), pagePanel);
        split.setDividerLocation(180);
        getContentPane().add(split, BorderLayout.CENTER);

        JPanel buttons = new JPanel();
        JButton ok = new JButton(STR_OK);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (applyAll()) {
                    prefs.save(true);
                    close();
                }
            }
        });
        buttons.add(ok);
        JButton cancel = new JButton(STR_CANCEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        buttons.add(cancel);
        JButton apply = new JButton(STR_APPLY);
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyAll();
            }
        });
        buttons.add(apply);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        int index = defaultSelection == null ? -1 : names.indexOf(defaultSelection);
        list.setSelectedIndex(index >= 0 ? index : (names.isEmpty() ? -1 : 0));
        setPreferredSize(new Dimension(760, 560));
    }

    /**
     * Shows the dialog and waits until it is closed.
     */
    public void display()
    {
        doit();
    }

    private void showPage(int index)
    {
        if (index < 0 || index >= descriptors.size())
            return;
        TabDescriptor d = descriptors.elementAt(index);
        String name = d.toString();
        if (!pages.containsKey(name)) {
            Component page = createPage(d);
            pages.put(name, page);
            pagePanel.add(new JScrollPane(page), name);
        }
        cards.show(pagePanel, name);
        defaultSelection = name;
    }

    /**
     * Makes the page from its class: through a constructor taking the preferences when there is
     * one, else through the one without arguments.
     */
    private Component createPage(TabDescriptor d)
    {
        Class cl = d.getDescribedClass();
        try {
            Constructor c = null;
            Object[] args = { prefs };
            try {
                c = cl.getDeclaredConstructor(new Class[] { WebtoolPreferences.class });
            } catch (NoSuchMethodException e) {
                try {
                    c = cl.getDeclaredConstructor(new Class[] { Preferences.class });
                } catch (NoSuchMethodException e2) {
                    c = cl.getDeclaredConstructor(new Class[0]);
                    args = new Object[0];
                }
            }
            c.setAccessible(true);
            Component page = (Component) c.newInstance(args);
            if (page instanceof Lockable && WebtoolApp.isAppLocked())
                ((Lockable) page).lock();
            return page;
        } catch (Exception e) {
            AppLogger.firewall(NL_CANNOT_CREATE_PANEL + cl.getName());
            AppLogger.logException(e);
            return new JPanel();
        }
    }

    /**
     * Stores what the pages made so far show, and applies the preferences.
     *
     * @return false if a page may not be closed now
     */
    private boolean applyAll()
    {
        for (Component page : pages.values())
            if (page instanceof PreferencesPanel && !((PreferencesPanel) page).isOkToClose())
                return false;
        for (Component page : pages.values())
            if (page instanceof PreferencesPanel)
                ((PreferencesPanel) page).apply();
        WebtoolApp app = WebtoolApp.getWebtoolApp();
        if (app != null && prefs == app.getWebtoolPreferences())
            app.applyPreferences();
        return true;
    }
}
