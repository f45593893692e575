/*
 * Holds four extended-controls settings and saves and restores them through the versioned
 * serialization streams. writeExternal and readExternal must handle the fields in the same order.
 * Version 1 data lacks useProjectValues, so that field keeps its default of true. readFrom and
 * writeOn wrap the fields with a class name, so readFrom builds whatever class the stream names
 * before reading into it.
 */
package webtool.loadtest.sim.view;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Stores the user's selection of extended controls options.
 */
public class ExtendedControlsOptions implements ParasoftExternalizable {
    /**
     * Written first by writeExternal; readExternal accepts only versions 1 and 2, so any change to
     * the field layout needs a new value and a new case there.
     */
    private static final int VERSION = 2;

    protected boolean isInteractive = false;
    /** Defaults to true, which is kept when reading version 1 data */
    protected boolean useProjectValues = true;
    protected int averageValue = 1;
    protected int averageLimit = 10;

    public boolean getIsInteractive() {
        return isInteractive;
    }

    public void setIsInteractive(boolean interactive) {
        isInteractive = interactive;
    }

    public boolean getUseProjectValues() {
        return useProjectValues;
    }

    public void setUseProjectValues(boolean useProjectValues) {
        this.useProjectValues = useProjectValues;
    }

    public int getAverageValue() {
        return averageValue;
    }

    public void setAverageValue(int value) {
        averageValue = value;
    }

    public int getAverageLimit() {
        return averageLimit;
    }

    public void setAverageLimit(int limit) {
        averageLimit = limit;
    }

    /**
     * useProjectValues comes right after the version and before the fields shared with version 1,
     * which is the order readExternal relies on.
     */
    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(VERSION);
        out.writeBoolean(useProjectValues, "useProjectValues"); //$NON-NLS-1$
        out.writeBoolean(isInteractive, "isInteractive"); //$NON-NLS-1$
        out.writeInt(averageValue, "averageValue"); //$NON-NLS-1$
        out.writeInt(averageLimit, "averageLimit"); //$NON-NLS-1$
    }

    public void readExternal(SerializationInput in) throws IOException,
        ClassNotFoundException {
        int version = in.readIntVersion();
        // Version 2 reads useProjectValues first, version 1 skips it, and any other number, such
        // as 0 or 3, throws UnsupportedVersion before any field is read.
        switch(version){
            case 1:
                break;
            case 2:
                useProjectValues = in.readBoolean("useProjectValues"); //$NON-NLS-1$
                break;
            default :
                throw new UnsupportedVersion(version);
        }

        isInteractive = in.readBoolean("isInteractive"); //$NON-NLS-1$
        averageValue = in.readInt("averageValue"); //$NON-NLS-1$
        averageLimit = in.readInt("averageLimit"); //$NON-NLS-1$
    }

    /**
     * Reflection needs a public no-argument constructor, and any failure, including a named class
     * that is not an ExtendedControlsOptions, becomes an IOException carrying only the message.
     */
    public static ExtendedControlsOptions readFrom(SerializationInput in) throws
        IOException, ClassNotFoundException {
        ExtendedControlsOptions options = null;
        in.startClass();
        String className = in.readClassName();
        try {
            options = (ExtendedControlsOptions)
            Class.forName(className).newInstance();
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        options.readExternal(in);
        in.endClass();
        return options;
    }

    /**
     * Mirrors readFrom: class start, then class name, then the versioned fields, then class end.
     */
    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeClassName();
        this.writeExternal(out);
        out.endClass();
    }
}
