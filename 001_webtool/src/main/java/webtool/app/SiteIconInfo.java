package webtool.app;

import javax.swing.Icon;

/**
 * One kind of icon that the site tree can show next to its items (anchors, page dictionaries,
 * ghost files and so on), with the text, mnemonic and sample icon that the icon settings dialog
 * shows for it, and whether the tree shows it.
 */
public class SiteIconInfo
{
    private final String label;
    private final String name;
    private final char mnemonic;
    private final Icon icon;
    private boolean enabled;
    /** true for an icon that the dialog shows apart from the others, after a separator */
    private final boolean separated;

    public SiteIconInfo(String label, String name, char mnemonic, Icon icon, boolean enabled)
    {
        this(label, name, mnemonic, icon, enabled, false);
    }

    public SiteIconInfo(String label, String name, char mnemonic, Icon icon, boolean enabled,
            boolean separated)
    {
        this.label = label;
        this.name = name;
        this.mnemonic = mnemonic;
        this.icon = icon;
        this.enabled = enabled;
        this.separated = separated;
    }

    public String getLabel()
    {
        return label;
    }

    /**
     * @return the name of the icon
     */
    public String getName()
    {
        return name;
    }

    public char getMnemonic()
    {
        return mnemonic;
    }

    public Icon getIcon()
    {
        return icon;
    }

    /**
     * @return true if the site tree shows the icon
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isSeparated()
    {
        return separated;
    }

    public String toString()
    {
        return label;
    }
}
