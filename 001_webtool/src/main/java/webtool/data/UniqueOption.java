package webtool.data;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * The DualControl choice of a value that is a new unique id (uuid:...) each time it is used.
 * It has nothing to edit.
 */
public class UniqueOption extends DualControlOption
{
    private static final String STR_UNIQUE = DataConstants.get("unique.value");

    public String getDescription()
    {
        return STR_UNIQUE;
    }

    public Component createControl()
    {
        return new JLabel(getDescription());
    }

    public TestValue getValue()
    {
        return new UniqueValue();
    }
}
