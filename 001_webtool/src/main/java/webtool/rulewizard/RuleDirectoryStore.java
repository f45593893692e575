package webtool.rulewizard;

import java.io.IOException;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

/**
 * Where rule file choosers start: the default rule directory or the most recently used one.
 * The mode says how the choice is made (0 the default directory, 1 the most recent one, 2 as
 * the selection type says); the selection type picks between them in mode 2 (0 default,
 * 1 most recent).
 */
public class RuleDirectoryStore {

    private static final int VERSION = 1;

    private String defaultDir;
    private String mostRecentDir;
    private int mode = 1;
    private int selectionType = 1;

    public String getDefaultDir() {
        return defaultDir;
    }

    public void setDefaultDir(String dir) {
        defaultDir = dir;
    }

    public String getMostRecentDir() {
        return mostRecentDir;
    }

    public void setMostRecentDir(String dir) {
        mostRecentDir = dir;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCurrentSelectionType() {
        return selectionType;
    }

    public void setCurrentSelectionType(int type) {
        selectionType = type;
    }

    /** The directory to start in; falls back to the other directory when the chosen one is unset. */
    public String getCurrentDir() {
        boolean useDefault = mode == 0 || (mode == 2 && selectionType == 0);
        String first = useDefault ? defaultDir : mostRecentDir;
        String second = useDefault ? mostRecentDir : defaultDir;
        return first != null ? first : second;
    }

    public void readExternal(SerializationInput in) throws IOException {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        defaultDir = in.readBoolean("hasDefaultDir") ? in.readUTF("defaultDir") : null;
        mostRecentDir = in.readBoolean("hasMostRecentDir") ? in.readUTF("mostRecentDir") : null;
        mode = in.readInt("mode");
        selectionType = in.readInt("selectionType");
    }

    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        out.writeBoolean(defaultDir != null, "hasDefaultDir");
        if (defaultDir != null) {
            out.writeUTF(defaultDir, "defaultDir");
        }
        out.writeBoolean(mostRecentDir != null, "hasMostRecentDir");
        if (mostRecentDir != null) {
            out.writeUTF(mostRecentDir, "mostRecentDir");
        }
        out.writeInt(mode, "mode");
        out.writeInt(selectionType, "selectionType");
    }
}
