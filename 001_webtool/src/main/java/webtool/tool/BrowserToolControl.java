/*
 * Builds the control of a browser tool: the inherited tool settings, followed by a browser
 * configuration for the tool's browser that is applied and enabled together with them.
 */
package webtool.tool;

import com.ellelia.gui.ToolControl;
import com.ellelia.help.BrowserConfiguration;

/**
 * The control of a {@link BrowserTool}: its name and the browser it shows its input in.
 */
public class BrowserToolControl extends ToolControl
{
    private BrowserConfiguration browserConfiguration;

    public BrowserToolControl(BrowserTool tool)
    {
        super(tool, false);
        addSubpanels();
        browserConfiguration = new BrowserConfiguration(tool.getBrowser());
        ++c.gridy;
        c.weightx = 1.0;
        bag.setConstraints(browserConfiguration, c);
        add(browserConfiguration);
    }

    public void apply()
    {
        super.apply();
        browserConfiguration.apply();
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // The field is still null while the superclass constructor runs, so a setEnabled call made
        // from there only reaches super.
        if (browserConfiguration != null) {
            browserConfiguration.setEnabled(enabled);
        }
    }
}
