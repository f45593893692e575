package webtool.gui;

import javax.swing.JComponent;

/**
 * What the configuration window is to show: a title, the panel that edits the configuration, and
 * the object the configuration belongs to.
 */
public class Configuration
{
    private final String title;
    private final JComponent component;
    private final Object owner;

    public Configuration(String title, JComponent component, Object owner)
    {
        this.title = title;
        this.component = component;
        this.owner = owner;
    }

    public String getTitle()
    {
        return title;
    }

    public JComponent getComponent()
    {
        return component;
    }

    public Object getOwner()
    {
        return owner;
    }
}
