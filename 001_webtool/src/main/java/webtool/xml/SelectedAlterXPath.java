/*
 * Configuration pairing an XPath with an integer mode, an integer alteration and a NameValuePair
 * value; getAlterationAsString maps alteration 0, 1 and 2 to append, prepend and replace labels.
 * writeOn and readFrom frame the object with int version 1 and the class name, while writeExternal
 * and readExternal handle the body at byte version 3 and still read bodies of versions 1 and 2.
 * The transient externalName passes from those entry points into the body methods and sets the key
 * under which the XPath is stored.
 */
package webtool.xml;

import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Set;
import java.util.Vector;

import webtool.data.NameValuePair;

public class SelectedAlterXPath extends AbstractXPathConfiguration {

    /**
     * Body format version, separate from the frame version 1 that writeOn writes and readFrom
     * checks.
     */
    private static final int VERSION = 3;

    private static final String STR_VALUE = XMLConstants.get("value");

    public static final String NL_APPEND_PREFIX = "Append: ";
    public static final String NL_PREPEND_PREFIX = "Prepend: ";
    public static final String NL_REPLACE_PREFIX = "Replace value with: ";

    private static final String NL_XPATH_EXTERNAL_NAME = "xPath";

    private int mode;
    private int alteration;
    private NameValuePair value;

    /**
     * Key for the XPath field, set by writeOn or readFrom just before the body is handled, so a
     * direct call to writeExternal reuses whatever name was set last.
     */
    private transient String externalName;

    public SelectedAlterXPath() {
        super(null);
    }

    public SelectedAlterXPath(String xPath, int mode, int alteration, String value) {
        super(xPath);
        this.mode = mode;
        this.alteration = alteration;
        // The raw string is wrapped under the localized STR_VALUE name, the same name that version
        // 1 bodies receive when they are read.
        this.value = new NameValuePair(STR_VALUE, value);
    }

    public void writeOn(SerializationOutput out) throws IOException {
        writeOn(out, null);
    }

    public void writeOn(SerializationOutput out, String externalName) throws IOException {
        out.startClass(this);
        out.writeIntVersion(1);
        out.writeClassName();
        this.externalName = externalName;
        writeExternal(out);
        out.endClass();
    }

    @Override
    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        // Version 3 layout is value, XPath, mode, alteration, and readExternal must read the
        // fields in this order.
        value.writeOn(out);
        FileUtil.writeUTF(out, xPath, externalName != null ? externalName : NL_XPATH_EXTERNAL_NAME);
        out.writeInt(mode, "mode");
        out.writeInt(alteration, "alteration");
    }

    public static SelectedAlterXPath readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
        return readFrom(in, null);
    }

    public static SelectedAlterXPath readFrom(SerializationInput in, String externalName) throws IOException,
            ClassNotFoundException {
        in.startClass();
        int tver = in.readIntVersion();
        if (tver != 1) {
            throw new UnsupportedVersion(tver);
        }
        String name = in.readClassName();
        SelectedAlterXPath value;
        try {
            Class valueClass = Class.forName(name);
            value = (SelectedAlterXPath) valueClass.newInstance();
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
        value.externalName = externalName;
        value.readExternal(in);
        in.endClass();
        return value;
    }

    @Override
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        if (version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }
        switch (version) {
        case 1:
            // Version 1 bodies have no leading value; the value is read after alteration below.
            break;
        case 2:
        case 3:
            value = NameValuePair.readFrom(in, null);
            break;
        default:
            throw new UnsupportedVersion(version);
        }
        // Only version 3 bodies stored the XPath under a key chosen by the caller, while older
        // bodies always used "xPath". The name is kept in the field, so later writeExternal calls
        // reuse it.
        if (externalName == null || version < 3) {
            externalName = NL_XPATH_EXTERNAL_NAME;
        }
        xPath = FileUtil.readUTF(in, externalName);
        mode = in.readInt("mode");
        alteration = in.readInt("alteration");
        if (version == 1) {
            // In version 1 the value was a plain string, and it is wrapped here so callers always
            // get a NameValuePair.
            String oldValuePart = FileUtil.readUTF(in, "value");
            value = new NameValuePair(STR_VALUE, oldValuePart);
        }
    }

    public int getAlteration() {
        return alteration;
    }

    public void setAlteration(int alteration) {
        this.alteration = alteration;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public NameValuePair getValue() {
        return value;
    }

    public void setValue(NameValuePair value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;

        if (obj instanceof SelectedAlterXPath) {
            SelectedAlterXPath other = (SelectedAlterXPath) obj;
            // The value is dereferenced here, so equality expects this object's value to be
            // non-null.
            ret = super.equals(other) && mode == other.mode && alteration == other.alteration
                    && value.equals(other.value);
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Sums the two ints that equals compares, so equal objects get equal hashes; mode 1 with
        // alteration 2 gives 3, the same as mode 2 with alteration 1.
        return mode + alteration;
    }

    public String getName() {
        // Uses the same name as SelectedXPath, and getKey returns it, so both configuration types
        // share one key.
        return SelectedXPath.STR_SELECTED_XPATH;
    }

    @Override
    public Object getKey() {
        return this.getName();
    }

    @Override
    public Vector getApplyableConfigurations() {
        return null;
    }

    public Component createControl(Branch parentBranch) {
        return new SelectedAlterXPathControl(this, parentBranch);
    }

    public String getAlterationAsString() {
        switch (alteration) {
        case 0:
            return SelectedAlterXPath.NL_APPEND_PREFIX;
        case 1:
            return SelectedAlterXPath.NL_PREPEND_PREFIX;
        case 2:
            return SelectedAlterXPath.NL_REPLACE_PREFIX;
        }
        // Any alteration other than 0, 1 or 2 has no label and yields null.
        return null;
    }

    public boolean isUsingDataSource(Set<String> columnsSet) {
        return value.isUsingDataSource(columnsSet);
    }
}
