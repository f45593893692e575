/*
 * Keeps, by dialog name, whether a dialog should be shown, and saves and restores that map through
 * the serialization streams. isShown treats a name with no entry as shown, so a dialog is hidden
 * only after setShown or readFrom records false for it. readFrom and writeOn share one layout: a
 * version number, the entry count, then a name and flag pair for each entry.
 */
package webtool.app;

import com.ellelia.preferences.ShowDialogPreferenceProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Remembers the dialogs that the user asked not to be shown again. A dialog not named here is
 * shown.
 */
public class ShowDialogPreferences implements ShowDialogPreferenceProvider, Branch
{
    private static final int VERSION = 1;

    /**
     * The TreeMap keeps names sorted, so writeOn writes entries in name order, and a later
     * setShown for the same name replaces the earlier flag.
     */
    private final Map<String, Boolean> shown = new TreeMap<String, Boolean>();
    private transient Branch parent;

    public ShowDialogPreferences(Branch parent)
    {
        this.parent = parent;
    }

    public Branch getParentBranch()
    {
        return parent;
    }

    public boolean isShown(String dialogName)
    {
        Boolean b = shown.get(dialogName);
        return b == null || b.booleanValue();
    }

    public void setShown(String dialogName, boolean isShown)
    {
        shown.put(dialogName, Boolean.valueOf(isShown));
    }

    public static ShowDialogPreferences readFrom(SerializationInput in, Branch parent) throws IOException
    {
        ShowDialogPreferences prefs = new ShowDialogPreferences(parent);
        int version = in.readIntVersion();
        // A stream written with any other version is refused rather than read with this layout.
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        int size = in.readInt("size"); //$NON-NLS-1$
        for (int i = 0; i < size; i++) {
            String name = in.readUTF("dialog"); //$NON-NLS-1$
            prefs.shown.put(name, Boolean.valueOf(in.readBoolean("shown"))); //$NON-NLS-1$
        }
        return prefs;
    }

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        out.writeInt(shown.size(), "size"); //$NON-NLS-1$
        for (Map.Entry<String, Boolean> e : shown.entrySet()) {
            out.writeUTF(e.getKey(), "dialog"); //$NON-NLS-1$
            out.writeBoolean(e.getValue().booleanValue(), "shown"); //$NON-NLS-1$
        }
    }
}
