package webtool.xml;

import com.ellelia.api.Context;
import com.ellelia.gui.ToolControl;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.xml.gui.XMLValidatorToolControl;

/**
 * The Validator validates an input stream against an xml schema.
 * 
 * 
 */
public class XMLValidator extends ValidatorBase {
    // strings
    private static final String STR_CHECK_XML = WebtoolConstants.get("check.xml");

    private static final String STR_CHECK_WELL_FORMEDNESS = WebtoolConstants.get("check.well.formedness");

    private static final String STR_REPORT_CATEGORY = WebtoolConstants.get("report.category.malformed.xml");

    // Resource Labels
    private static final String NL_VALIDATE_XML = "ValidateXML";

    public static final String DEFAULT_ICON = NL_VALIDATE_XML;

    // +---------------+
    // | Serialization |
    // +---------------+
    private static final int VERSION = 8;

    public XMLValidator() {
        this(STR_CHECK_XML, DEFAULT_ICON);
    }

    public XMLValidator(String name, String iconName) {
        super(name, iconName);
    }

    /**
     * Delegates unchanged to the base class.
     */
    public boolean endBatch(BatchContext b, Context context, final boolean isOK) throws InterruptedException {
        return super.endBatch(b, context, isOK);
    }

    /**
     * Sets a flag indicating whether the input XML will be validated against a
     * schema.
     * 
     * @param value
     *            true if validating, false otherwise
     */
    public void setValidate(boolean value) {
        isValidate = value;
    }

    /**
     * Gets the flag indicating whether the input XML will be validated against a
     * schema.
     * 
     * @return true if validating, false otherwise
     */
    public boolean getValidate() {
        return isValidate;
    }

    /**
     * Requires the exact same class, so a subclass instance never equals an XMLValidator.
     */
    public boolean equals(Object obj) {
        if (obj == null || !obj.getClass().equals(getClass())) {
            return false;
        }
        return super.equals(obj);
    }

    /**
     * The hash is constant per class, which is consistent with equals, but all instances share one
     * hash bucket.
     */
    public int hashCode() {
        return XMLValidator.class.hashCode();
    }

    public ToolControl getNewControl() {
        return new XMLValidatorToolControl(this);
    }

    /**
     * Always reports itself as a success indicator, whatever its outputs.
     */
    public boolean isSuccessIndicator() {
        return true;
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // Read the version
        int version = in.readIntVersion();

        // Use the version-specific deserialization method
        readExternalWithVersion(in, version);
    }

    /**
     * Versions 1 to 6 take the old path and skip super.readExternal. Versions 7 and 8 read the
     * base state, and version 7 also has its icon reset to DEFAULT_ICON.
     */
    protected void readExternalWithVersion(SerializationInput in, int version) throws IOException,
            ClassNotFoundException {
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }
        // if it's a version before the shared XML validator, then it should go
        // through the old deserialization path.
        if (version < 7) {
            oldToolReadExternal(in, version);
            return;
        }

        // call super's readExternal on version 7 and higher.
        super.readExternal(in);

        // set default values
        switch (version) {
        case 8:
        case 7:
            if (version < 8) {
                setIconName(DEFAULT_ICON);
            }
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(VERSION);
        super.writeExternal(out);
    }

    /**
     * The settings below run after reading, so they override the deserialized validation,
     * namespace and DTD options and the name.
     */
    void setAsWellFormednessChecker(SerializationInput in) throws IOException, ClassNotFoundException {
        readWellFormednessExternal(in);
        setValidate(false);
        setNamespaceForURI(false);
        setUseSchemaWithDTD(false);
        setName(STR_CHECK_WELL_FORMEDNESS);
    }

    private void readWellFormednessExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // Read the version
        int version = in.readIntVersion();
        // Only versions 1 to 7 are accepted here, unlike readExternalWithVersion, which also takes
        // 8.
        if (version < 1 || version > 7) {
            throw new UnsupportedVersion(version);
        }
        // if it's a version before the shared XML validator, then it should go
        // through the old deserialization path.
        if (version < 7) {
            oldToolReadExternal(in, version);
            return;
        }

        // call super's readExternal on version 7.
        super.readExternal(in);

        switch (version) {
        case 7:
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    // 1 when messages are not shown but message outputs exist, otherwise 2
    public int hasErrorOutput() {
        return showMessages || !getMessageOutputs().getOutputs().hasNext() ? 2 : 1;
    }

    @Override
    public boolean hasNonErrorOutput() {
        return false;
    }

    @Override
    public String getReportType() {
        return STR_REPORT_CATEGORY;
    }
}
