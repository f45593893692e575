/*
 * Holds the BPEL and WSDL URL collections entered for the BPEL Maestro engine, and saves and
 * restores them through the serialization streams. writeOn frames the data with a class marker and
 * the class name, then writeExternal writes a version byte followed by the two vectors. readFrom
 * reverses this: it creates an instance of the stored class by reflection and lets it read its own
 * fields before closing the frame. Reading accepts versions 1 and 2, while writing always produces
 * version 2.
 */
package webtool.test.wizard;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Inputs for BPEL Maestro.
 * <br><b>Note:</b> The class must have public no-argument constructor!
 */
public class BpelMaestroWizardInputs {

    /**
     * 1 - initial version
     * 2 - changed the plain lists of bpelUrls and wsdlUrls
     *      to BpelInputsVector bpelUrls and BpelInputsVector wsdlUrls
     */
    private static final int VERSION = 2;

    private BpelInputsVector bpelUrls = new BpelInputsVector();
    private BpelInputsVector wsdlUrls = new BpelInputsVector();

    public BpelMaestroWizardInputs() {
        // keeps blank values as default
    }

    public BpelInputsVector getBpelUrls() {
        return bpelUrls;
    }

    public BpelInputsVector getWsdlUrls() {
        return wsdlUrls;
    }

    /**
     * Instantiates the class whose name was written, so a subclass saved by writeOn comes back as
     * that subclass. Reflection failures surface as an IOException that carries only the original
     * message.
     */
    public static BpelMaestroWizardInputs readFrom(SerializationInput in) throws IOException , ClassNotFoundException {
        in.startClass();
        String className = in.readClassName();
        try {
            BpelMaestroWizardInputs inputs = (BpelMaestroWizardInputs) Class.forName(className).newInstance();
            inputs.readExternal(in);
            in.endClass();
            return inputs;
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Clears only the current value of each vector, through BpelInputsVector.clearCurrentValue;
     * the vectors themselves stay the same objects.
     */
    public void clearCurrentValues() {
        // For now, clear both bpelUrl and wsdlUrl
        bpelUrls.clearCurrentValue();
        wsdlUrls.clearCurrentValue();
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // A version of 0 or above VERSION is rejected before any field data is consumed.
        int version = in.readByteVersion();
        if ((version > VERSION) || (version < 1)) {
            throw new UnsupportedVersion(version);
        }
        switch (version) {
        // Version 1 stored each list as a count followed by that many strings, which are rebuilt
        // into fresh vectors; for example, a bpelUrlsSize of 2 leads to two readUTF and addValue
        // calls before the WSDL count is read.
        case 1:
            int size = in.readInt("bpelUrlsSize");
            bpelUrls = new BpelInputsVector();
            for(int i=0;i<size;i++) {
                bpelUrls.addValue(in.readUTF("bpelUrl"));
            }
            size = in.readInt("wsdlUrlsSize");
            wsdlUrls = new BpelInputsVector();
            for(int i=0;i<size;i++) {
                wsdlUrls.addValue(in.readUTF("wsdlUrl"));
            }
            break;
        case 2:
            bpelUrls = BpelInputsVector.readFrom(in);
            wsdlUrls = BpelInputsVector.readFrom(in);
            break;
        }
    }

    /**
     * The two vectors must be written in the same order that readExternal reads them for version
     * 2, BPEL first and then WSDL.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        bpelUrls.writeOn(out);
        wsdlUrls.writeOn(out);
    }
}
