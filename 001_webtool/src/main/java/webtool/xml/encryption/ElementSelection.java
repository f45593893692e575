/*
 * Holds one XPath selection together with a target specifier (0 for the entire element, 1 for
 * content only) and a flag that marks it as a protection XPath rather than an applicability XPath.
 * The static targets array holds the localized labels indexed by specifier, so a specifier and its
 * label convert back and forth by position. writeOn wraps the fields in an outer byte version of 1
 * and an inner int version, and readFrom accepts inner versions 1 to 4, mapping the older layouts
 * onto the current fields. equals compares the flag, the specifier and the XPath string.
 */
package webtool.xml.encryption;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.VariableResolverUtil;

import java.io.IOException;
import java.util.Set;

import webtool.app.WebtoolConstants;

public class ElementSelection {

    private static final String STR_ENTIRE_ELEMENT = WebtoolConstants
            .get("entire.element");

    private static final String STR_CONTENT_ONLY = WebtoolConstants
            .get("content.only");

    /**
     * Inner format version that writeExternal writes; readExternal accepts 1 up to this value.
     */
    private static final int VERSION = 4;

    /**
     * True indicates that this is an XML protection XPath rather than
     * applicability XPath
     */
    private boolean isProtectionXPath = false;

    /*
     * Retained for backwards compatibility
     */
    private static final String NL_ENTIRE_ELEMENT = "Entire Element";

    /**
     * ENTIRE_ELEMENT and CONTENT_ONLY also serve as indices into targets, so they must stay 0 and
     * 1 in the same order as the labels.
     */
    public static final int ENTIRE_ELEMENT = 0;

    public static final int CONTENT_ONLY = 1;

    /**
     * Label order must match the specifier constants: index 0 is the entire-element label and
     * index 1 the content-only label.
     */
    protected static String[] targets = { STR_ENTIRE_ELEMENT, STR_CONTENT_ONLY };

    /*
     * In older versions this represented "name" space-prefixed name "namespace"
     * namespace URI
     */

    protected int targetSpecifier;

    protected String xPath;

    /**
     * A default selection targets the entire element at the root path "/".
     */
    public ElementSelection() {
        targetSpecifier = ENTIRE_ELEMENT;
        xPath = "/";
    }

    public ElementSelection(int targetSpecifier, String xPath) {
        this.targetSpecifier = targetSpecifier;
        this.xPath = xPath;
    }

    public void setTargetSpecifier(int targetSpecifier) {
        this.targetSpecifier = targetSpecifier;
    }

    public int getTargetSpecifier() {
        return targetSpecifier;
    }

    /**
     * Linear search by label: the entire-element label gives 0, the content-only label gives 1,
     * and any other text or null gives -1.
     */
    public static int getTargetSpecifier(String target) {
        for (int i = 0; i < targets.length; i++) {
            if (Util.equals(targets[i], target)) {
                return i;
            }
        }
        return -1;
    }

    public void setXPath(String xPath) {
        this.xPath = xPath;
    }

    public String getXPath() {
        return xPath;
    }

    public static String[] getTargets() {
        return targets;
    }

    /**
     * The outer byte version must be exactly 1; the inner field layout version is checked
     * separately by readExternal.
     */
    public static ElementSelection readFrom(SerializationInput in)
            throws IOException, ClassNotFoundException {
        in.startClass();
        int version = in.readByteVersion();
        if (version != 1) {
            throw new UnsupportedVersion(version);
        }
        ElementSelection selection = new ElementSelection();
        selection.readExternal(in);
        in.endClass();
        return selection;
    }

    public final void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeByteVersion(1);
        writeExternal(out);
        out.endClass();
    }

    protected void readExternal(SerializationInput in) throws IOException,
            ClassNotFoundException {
        int version = in.readIntVersion();
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }

        // Each case reads the fields its version wrote and then falls through to the older layout.
        // Version 4 reads the flag and then the version 3 fields. Version 3 leaves the flag false.
        // Version 2 reads the specifier and then the version 1 body, where the version check skips
        // the label.
        switch (version) {
        case 4:
            isProtectionXPath = in.readBoolean("isProtectionXPath");
            // fall thru intentionnaly
        case 3:
            xPath = in.readUTF("xPath");
            targetSpecifier = in.readInt("targetSpecifier");
            break;
        case 2:
            targetSpecifier = in.readInt("targetSpecifier");
            // fall thru intentionally;
        case 1:
            // Only version 1 stored the target as label text: "Entire Element" maps to 0, and any
            // other text, including the content label, maps to 1.
            if (version == 1) {
                String target = in.readUTF("target");
                // For backwards compatibility
                if (Util.equals(target, NL_ENTIRE_ELEMENT)) {
                    targetSpecifier = ENTIRE_ELEMENT;
                } else {
                    targetSpecifier = CONTENT_ONLY;
                }
            }
            // Older layouts stored name and namespace; they are read only to move the stream past
            // them, and the values are dropped.
            in.readUTF("name");
            in.readUTF("namespace");
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    /**
     * Field order here must match the version 4 branch of readExternal: flag, then XPath, then
     * specifier.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(VERSION);
        out.writeBoolean(isProtectionXPath, "isProtectionXPath");
        out.writeUTF(xPath, "xPath");
        out.writeInt(targetSpecifier, "targetSpecifier");
    }

    public void setIsProtectionXPath(boolean isProtectionXPath) {
        this.isProtectionXPath = isProtectionXPath;
    }

    public boolean getIsProtectionXPath() {
        return isProtectionXPath;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof ElementSelection) {
            ElementSelection other = (ElementSelection) obj;

            equal = other.isProtectionXPath == isProtectionXPath;
            equal &= other.targetSpecifier == targetSpecifier;
            equal &= StringUtil.equals(other.xPath, xPath);
        }
        return equal;
    }

    /**
     * True when resolving the XPath would use any of the given columns; the check is delegated to
     * the resolver utility.
     */
    public boolean isUsingDataSource(Set<String> columnsSet) {
        return VariableResolverUtil.isUsingAccessorForColumns(columnsSet,
                getXPath());
    }

}
