/*
 * Holds the display preferences for XML trees: whether to expand all nodes, how deep to expand,
 * and whether to visualize parameterization. They are serialized in two layers. The outer layer,
 * written by writeOn and read by readFrom, carries format version 1 and a class name so the stored
 * subclass can be recreated. The inner layer, written by writeExternal and read by readExternal,
 * carries the field values under its own byte version, currently 2.
 */
package webtool.app;

import com.ellelia.preferences.XMLPreferenceProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public
class XMLPreferences implements XMLPreferenceProvider {
    /**
     * Highest inner byte version that readExternal accepts and the one that writeExternal writes.
     */
    private static final int VERSION = 2;
    private static final int DEFAULT_EXPANSION_DEPTH = 4;

    private boolean expandAll = true;
    private int expansionDepth = DEFAULT_EXPANSION_DEPTH;
    private boolean visualizeParameterization = true;

    @Override
    public boolean shouldExpandAll() {
        return expandAll;
    }

    public void setExpandAll(final boolean expandAll) {
        this.expandAll = expandAll;
    }

    @Override
    public int getExpansionDepth() {
        return expansionDepth;
    }

    public void setExpansionDepth(final int defaultDepth) {
        this.expansionDepth = defaultDepth;
    }

    public boolean shouldVisualizeParameterization() {
        return visualizeParameterization;
    }

    public void setVisualizeParameterization(
        final boolean visualizeParameterization) {
        this.visualizeParameterization = visualizeParameterization;
    }

    /**
     * Loads the stored class name without initializing the class and rejects anything that is not
     * XMLPreferences or a subclass. It then creates the object with its no-argument constructor,
     * so subclasses need one. Reflection errors are rethrown as IOException;
     * ClassNotFoundException is passed through.
     */
    public static XMLPreferences readFrom(SerializationInput in)
        throws IOException, ClassNotFoundException {
        in.startClass();
        int tver = in.readIntVersion();
        if (tver != 1) {
            throw new UnsupportedVersion(tver);
        }

        XMLPreferences preferences;
        String name = in.readClassName();
        try {
            Class preferencesClass = Class.forName(name, false,
                XMLPreferences.class.getClassLoader());
            if (!XMLPreferences.class.isAssignableFrom(preferencesClass)) {
                throw new IOException("Not a preferences class: " + name);
            }
            preferences = (XMLPreferences)preferencesClass.newInstance();
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }

        // Called on the new instance, so a subclass override reads its own fields.
        preferences.readExternal(in);

        in.endClass();

        return preferences;
    }

    protected void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException {
        byte version = in.readByteVersion();
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion( version );
        }
        // version 2 adds visualizeParameterization in front of the version 1 fields
        switch (version) {
            case 2:
                visualizeParameterization = in.readBoolean(
                    "visualizeParameterization", true);
            case 1:
                expandAll = in.readBoolean("expandAll", true);
                expansionDepth = in.readInt("expansionDepth", DEFAULT_EXPANSION_DEPTH);
        }
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeIntVersion(1);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    /**
     * Field order must match the order of case 2 in readExternal; each value is written with the
     * same name and default used when reading.
     */
    protected void writeExternal(SerializationOutput out)
        throws IOException {
        out.writeByteVersion(2);
        out.writeBoolean(visualizeParameterization,
            "visualizeParameterization", true);
        out.writeBoolean(expandAll, "expandAll", true);
        out.writeInt(expansionDepth, "expansionDepth", DEFAULT_EXPANSION_DEPTH);
    }

}
