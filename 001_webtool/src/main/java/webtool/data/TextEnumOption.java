package webtool.data;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * A DualControl choice picked from a list of items; other text may be typed in as well.
 */
public class TextEnumOption extends TextOption
{
    private final Vector items;

    public TextEnumOption(String description, Vector items)
    {
        super(description);
        this.items = items;
    }

    protected Component makeControl()
    {
        JComboBox box = items != null ? new JComboBox(items) : new JComboBox();
        box.setEditable(true);
        return box;
    }

    protected void setControlText(Component control, String text)
    {
        ((JComboBox)control).setSelectedItem(text);
    }

    protected String getControlText(Component control)
    {
        Object item = ((JComboBox)control).getSelectedItem();
        return item == null ? "" : item.toString();
    }
}
