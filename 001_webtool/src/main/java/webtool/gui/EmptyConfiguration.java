package webtool.gui;

import com.ellelia.gui.GradientPanel;

/**
 * The configuration panel shown for a selection that has nothing to configure.
 */
public class EmptyConfiguration extends GradientPanel
{
    private static final long serialVersionUID = 1L;

    public EmptyConfiguration()
    {
    }
}
