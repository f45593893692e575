package webtool.data;

import java.awt.Component;

/**
 * One of the choices of a DualControl: it names itself, makes the control that edits its
 * value, and gives the value that control shows.
 */
public abstract class DualControlOption
{
    /** The name of the choice whose value is typed in directly. */
    public static final String STR_FIXED = DataConstants.get("fixed");
    /** The name of the choice whose value comes from a data source column. */
    public static final String STR_PARAMETERIZED = DataConstants.get("parameterized");

    /**
     * @return the name of this choice, shown in the DualControl's combo box
     */
    public abstract String getDescription();

    /**
     * @return the control that edits the value of this choice
     */
    public abstract Component createControl();

    /**
     * @return the value currently shown by this choice's control
     */
    public abstract TestValue getValue();

    /**
     * The combo box shows, and the card layout is keyed by, the description.
     */
    public String toString()
    {
        return getDescription();
    }
}
