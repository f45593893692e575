package webtool.gui;

import java.util.Vector;

import javax.swing.JComboBox;

/**
 * An editable list of locations (such as registry endpoints): the locations of the provider, to
 * choose from or to type a new one.
 */
public class BaseLocationEntry extends JComboBox
{
    private static final long serialVersionUID = 1L;

    public BaseLocationEntry(LocationProvider provider)
    {
        setEditable(true);
        String[] locations = provider == null ? null : provider.getLocations();
        if (locations != null)
            for (String location : locations)
                if (location != null)
                    addItem(location);
    }

    /**
     * @return the location entered or chosen
     */
    public String getValue()
    {
        Object item = getEditor().getItem();
        return item == null ? "" : item.toString().trim(); //$NON-NLS-1$
    }

    public void setText(String text)
    {
        getEditor().setItem(text);
        setSelectedItem(text);
    }

    /**
     * @return the locations of the list, with the one entered first
     */
    public String[] getLocations()
    {
        Vector<String> ret = new Vector<String>();
        String value = getValue();
        if (value.length() > 0)
            ret.add(value);
        for (int i = 0; i < getItemCount(); i++) {
            String s = String.valueOf(getItemAt(i));
            if (!ret.contains(s))
                ret.add(s);
        }
        return ret.toArray(new String[ret.size()]);
    }
}
