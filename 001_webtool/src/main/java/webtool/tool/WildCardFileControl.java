package webtool.tool;

import com.ellelia.gui.ToolControl;

import webtool.stream.FileWriterProperties;
import webtool.stream.FileWriterPropertiesControl;

/**
 * The control of a {@link WildCardFileWriter}: its name and the settings of the files it writes
 * (target directory and name pattern, append, backup, encoding...).
 */
public class WildCardFileControl extends ToolControl
{
    private FileWriterPropertiesControl propertiesControl;

    public WildCardFileControl(WildCardFileWriter writer, FileWriterProperties properties)
    {
        super(writer, false);
        addSubpanels();
        propertiesControl = new FileWriterPropertiesControl(writer, properties, bag, c, true);
        ++c.gridy;
        c.weightx = 1.0;
        bag.setConstraints(propertiesControl, c);
        add(propertiesControl);
        propertiesControl.update();
    }

    public void apply()
    {
        super.apply();
        propertiesControl.apply();
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (propertiesControl != null) {
            propertiesControl.setEnabled(enabled);
        }
    }
}
