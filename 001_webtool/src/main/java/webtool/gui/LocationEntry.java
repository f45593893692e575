package webtool.gui;

import java.awt.Dimension;

import javax.swing.JComboBox;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolPreferences;

/**
 * The location entry of the tool bar: an editable list of the files and URLs entered recently,
 * most recent first. Entering a location opens it.
 */
public class LocationEntry extends JComboBox
{
    private static final long serialVersionUID = 1L;
    /** number of recent locations kept */
    private static final int MAX_LOCATIONS = 8;
    /** preferred width of the entry, in pixels */
    private static final int PREFERRED_WIDTH = 300;

    private final WebtoolToolBar toolBar;

    public LocationEntry(WebtoolToolBar toolBar)
    {
        this.toolBar = toolBar;
        setEditable(true);
        setMaximumRowCount(MAX_LOCATIONS);
        WebtoolPreferences prefs = WebtoolApp.getWebtoolAppPreferences();
        if (prefs != null && prefs.getRecentLocations() != null) {
            String[] recent = prefs.getRecentLocations();
            for (int i = 0; i < recent.length && i < MAX_LOCATIONS; i++)
                addItem(recent[i]);
        }
    }

    public WebtoolToolBar getToolBar()
    {
        return toolBar;
    }

    /**
     * @return the width the entry would like, whatever its contents
     */
    public int getPreferredWidth()
    {
        return PREFERRED_WIDTH;
    }

    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();
        return new Dimension(PREFERRED_WIDTH, d.height);
    }

    /**
     * @return the recent locations, most recent first
     */
    public String[] getLocations()
    {
        String[] ret = new String[getItemCount()];
        for (int i = 0; i < ret.length; i++)
            ret[i] = String.valueOf(getItemAt(i));
        return ret;
    }

    /**
     * @return the text in the entry
     */
    public String getText()
    {
        Object item = getEditor().getItem();
        return item == null ? "" : item.toString().trim(); //$NON-NLS-1$
    }

    public void setText(String text)
    {
        getEditor().setItem(text);
    }
}
