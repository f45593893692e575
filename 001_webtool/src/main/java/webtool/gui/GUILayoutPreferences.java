package webtool.gui;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolPreferences;

/**
 * The layout settings of the console: whether it uses docking windows rather than the original
 * tabbed layout. The system property webtool.dockingWindows, when set, decides at start-up.
 */
public class GUILayoutPreferences implements Branch
{
    private static final int VERSION = 1;
    private static final String NL_DOCKING_PROPERTY = "webtool.dockingWindows"; //$NON-NLS-1$

    private boolean dockingWindows = false;
    private transient WebtoolPreferences parent;

    public GUILayoutPreferences(WebtoolPreferences parent)
    {
        this.parent = parent;
    }

    public Branch getParentBranch()
    {
        return parent;
    }

    /**
     * Takes the layout from the system property when it is set.
     */
    public void initialize()
    {
        String value = System.getProperty(NL_DOCKING_PROPERTY);
        if (value != null)
            dockingWindows = Boolean.valueOf(value).booleanValue();
    }

    public boolean useDockingWindows()
    {
        return dockingWindows;
    }

    public void setUseDockingWindows(boolean dockingWindows)
    {
        this.dockingWindows = dockingWindows;
    }

    public static GUILayoutPreferences readFrom(SerializationInput in, WebtoolPreferences parent) throws IOException
    {
        GUILayoutPreferences prefs = new GUILayoutPreferences(parent);
        int version = in.readIntVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        prefs.dockingWindows = in.readBoolean("dockingWindows"); //$NON-NLS-1$
        return prefs;
    }

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        out.writeBoolean(dockingWindows, "dockingWindows"); //$NON-NLS-1$
    }
}
