package webtool.data;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * The DualControl choice of a value made up automatically, as random words or as a random
 * URI. It has nothing to edit.
 */
public class AutomaticOption extends DualControlOption
{
    private static final String STR_AUTOMATIC = DataConstants.get("automatic");
    private static final String STR_AUTOMATIC_URI = DataConstants.get("automatic.uri");

    private final boolean useURI;

    public AutomaticOption(boolean useURI)
    {
        this.useURI = useURI;
    }

    public String getDescription()
    {
        return useURI ? STR_AUTOMATIC_URI : STR_AUTOMATIC;
    }

    public Component createControl()
    {
        return new JLabel(getDescription());
    }

    public TestValue getValue()
    {
        return new AutomaticValue(useURI);
    }
}
