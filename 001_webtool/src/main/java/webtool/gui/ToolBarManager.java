package webtool.gui;

import com.ellelia.gui.Hideable;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolPreferences;

/**
 * Holds the console's tool bar in the panel at the top of the console, and keeps whether it is
 * shown in the preferences.
 */
public class ToolBarManager implements Hideable
{
    private static final String NL_NAME = "toolBar"; //$NON-NLS-1$

    private final WebtoolApp app;
    private final WebtoolToolBar toolBar;
    private final JPanel panel = new JPanel(new BorderLayout());

    public ToolBarManager(WebtoolApp app, WebtoolConsole console)
    {
        this.app = app;
        toolBar = new WebtoolToolBar(console, 0);
        panel.setOpaque(false);
        panel.add(toolBar, BorderLayout.CENTER);
        WebtoolPreferences prefs = app.getWebtoolPreferences();
        panel.setVisible(prefs == null || prefs.isItemVisible(WebtoolPreferences.TOOL_BAR));
    }

    public JPanel getToolBarPanel()
    {
        return panel;
    }

    public WebtoolToolBar getToolBar()
    {
        return toolBar;
    }

    /**
     * @return the text of the tool bar's location entry
     */
    public String getLocationFromToolBar()
    {
        LocationEntry entry = toolBar.getLocationEntry();
        return entry == null ? "" : entry.getText(); //$NON-NLS-1$
    }

    public void setLocation(String text)
    {
        LocationEntry entry = toolBar.getLocationEntry();
        if (entry != null)
            entry.setText(text);
    }

    /**
     * Stores whether the tool bar is shown.
     */
    public void saveWindowGeometry()
    {
        WebtoolPreferences prefs = app.getWebtoolPreferences();
        if (prefs != null)
            prefs.setVisibility(this);
    }

    public String getName()
    {
        return NL_NAME;
    }

    public boolean isVisible()
    {
        return panel.isVisible();
    }

    public void setVisible(boolean visible)
    {
        panel.setVisible(visible);
        if (panel.getParent() != null)
            panel.getParent().validate();
    }

    public boolean disableHideable()
    {
        return false;
    }

    public int getIndex()
    {
        return WebtoolPreferences.TOOL_BAR;
    }
}
