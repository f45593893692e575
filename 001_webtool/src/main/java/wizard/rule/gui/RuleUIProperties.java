/*
 * Holds the display settings shared by rule viewers and writes them to, and reads them from, a
 * settings stream. Each setter stores the value and, when a viewer manager is attached, has it
 * refresh every open viewer so the change shows at once.
 */
package wizard.rule.gui;

import java.io.IOException;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

/**
 * How rule viewers show rules: the font size and whether outputs are shown; kept with the
 * rule wizard's settings.
 */
public class RuleUIProperties {

    private static final int VERSION = 1;
    private static final int DEFAULT_FONT_SIZE = 12;

    private int fontSize = DEFAULT_FONT_SIZE;
    private boolean showOutputs = true;
    /**
     * Not written by writeOn. An instance built by readFrom has no manager until setViewerManager
     * is called, so until then its setters refresh nothing.
     */
    private transient RuleViewerManager viewerManager;

    public RuleUIProperties(RuleViewerManager manager) {
        this.viewerManager = manager;
    }

    public void setViewerManager(RuleViewerManager manager) {
        this.viewerManager = manager;
    }

    public RuleViewerManager getViewerManager() {
        return viewerManager;
    }

    public int getFontSize() {
        return fontSize;
    }

    /** Changes the font size and refreshes the open viewers. */
    public void setFontSize(int size) {
        fontSize = size;
        if (viewerManager != null) {
            viewerManager.refreshViewers();
        }
    }

    public boolean getShowOutputs() {
        return showOutputs;
    }

    public void setShowOutputs(boolean show) {
        showOutputs = show;
        if (viewerManager != null) {
            viewerManager.refreshViewers();
        }
    }

    public void writeOn(SerializationOutput out) throws IOException {
        // The version byte goes first, then the fields. readFrom reads them in the same order, so
        // both methods must change together.
        out.writeByteVersion(VERSION);
        out.writeInt(fontSize, "fontSize");
        out.writeBoolean(showOutputs, "showOutputs");
    }

    public static RuleUIProperties readFrom(SerializationInput in) throws IOException {
        int version = in.readByteVersion();
        // Any other version, older or newer, is rejected rather than read with the wrong layout.
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        RuleUIProperties p = new RuleUIProperties(null);
        p.fontSize = in.readInt("fontSize");
        p.showOutputs = in.readBoolean("showOutputs");
        return p;
    }
}
