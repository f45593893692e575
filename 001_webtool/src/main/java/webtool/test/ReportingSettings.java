/*
 * Holds reporting settings, a TestGRSSettings object and a key string, and serializes them with
 * two version checks. writeOn writes a class header with an int version and the runtime class
 * name, then writeExternal writes a byte version, the GRS settings and the key. readFrom reverses
 * this: it checks the int version, creates the named class reflectively and hands off to
 * readExternal, so a subclass can override the writeExternal and readExternal pair. Reads must
 * follow the exact order of the writes.
 */
package webtool.test;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.test.grs.TestGRSSettings;
import webtool.test.grs.TestRequirementSettings;

public class ReportingSettings {

    /**
     * Used for both the int header version and the byte version; a reader throws
     * UnsupportedVersion for any other value.
     */
    private static final int VERSION = 1;

    //GRS settings
    protected TestGRSSettings grsSettings = new TestGRSSettings();

    //centra site config key
    protected String centraSiteKey = "";

    public ReportingSettings() {
    }

    public void writeOn(SerializationOutput out, boolean isRoot) throws IOException {
        out.startClass(this);
        out.writeIntVersion(VERSION);
        out.writeClassName();
        writeExternal(out, isRoot);
        out.endClass();
    }

    protected void writeExternal(SerializationOutput out, boolean isRoot) throws IOException {
        out.writeByteVersion(VERSION);
        grsSettings.writeOn(out, isRoot);
        out.writeUTF(centraSiteKey, "centraSiteKey");
    }

    /**
     * The class name comes from the stream, so a subclass written by writeOn is rebuilt as that
     * subclass. The class needs an accessible no-arg constructor, and instantiation or access
     * failures are rethrown as IOException.
     */
    public static ReportingSettings readFrom(SerializationInput in)
        throws IOException, ClassNotFoundException {
        ReportingSettings value;
        in.startClass();
        int tver = in.readIntVersion();
        if (tver != VERSION) {
            throw new UnsupportedVersion(tver);
        }
        String name = in.readClassName();

        try {
            Class valueClass;
            valueClass = Class.forName(name);
            value = (ReportingSettings) valueClass.newInstance();
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }

        value.readExternal(in);
        in.endClass();
        return value;
    }

    protected void readExternal(SerializationInput in) throws IOException,
        ClassNotFoundException {
        int savedVersion = in.readByteVersion();

        if (savedVersion > VERSION || savedVersion < VERSION) {
            throw new UnsupportedVersion(savedVersion);
        }
        switch (savedVersion) {
        case 1: {
            // Reads through TestRequirementSettings.readFrom and casts the result, so the stream
            // must hold a TestGRSSettings at this point.
            grsSettings = (TestGRSSettings) TestRequirementSettings.readFrom(in);
            centraSiteKey = in.readUTF("centraSiteKey");
            break;
        }
        default: {
            throw new UnsupportedVersion(savedVersion);
        }

        }

    }

    public TestGRSSettings getGrsSettings() {
        return grsSettings;
    }

    public void setGrsSettings(TestGRSSettings grsSettings) {
        this.grsSettings = grsSettings;
    }

    public String getCentraSiteKey() {
        return centraSiteKey;
    }

    public void setCentraSiteKey(String centraSiteKey) {
        // A null key is stored as "", so the key field never becomes null through this setter.
        this.centraSiteKey = (centraSiteKey == null) ? "" : centraSiteKey;
    }


}
