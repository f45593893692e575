/*
 * Carries the options for creating tests from a BPEL source: four test-type flags that default to
 * true, the selected engine vendor, and one input object for each engine. It serves as the
 * BpelWizardInputs that the wizard panels read and update. It persists the three engine input
 * objects in a versioned, class-tagged format. Only the engine inputs go into the stream, so an
 * instance restored by readFrom keeps its field defaults for the flags and the vendor.
 */
package webtool.test.wizard;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Provides the options needed to create tests
 * from the BPEL source.
 *
 * @see BPELSource
 */
public class CreateFromBpelOptions extends SourceOptions implements BpelWizardInputs {
	
	/**
	 * Version 1.0: Initial release
	 * Version 2.0: Added Active BPEL options. NB: default option is BPEL Maestro for backward compatibility.
	 * Version 3.0: Added Generic BPEL options. NB: default option is BPEL Maestro for backward compatibility.
	 */
	private static final int VERSION = 3;

    private boolean createSemanticsTests = true;
    private boolean createProcessTests = true;
    private boolean createPartnerTests = true;
    private boolean createWsdlTests = true;

    /**
     * Starts as BPEL Maestro, which is also the first engine offered in the panel's drop-down.
     */
    private BpelVendor vendor = BpelVendor.BPEL_MAESTRO;

    private BpelMaestroWizardInputs bpelMaestroInputs = new BpelMaestroWizardInputs();

    private ActiveBpelWizardInputs activeBpelInputs = new ActiveBpelWizardInputs();
    
    private GenericBpelWizardInputs genericBpelInputs = new GenericBpelWizardInputs();

    public CreateFromBpelOptions() {
        // keeps blank values as default
    }

    /** @see BpelMaestroWizardInputs#clearCurrentValues */
    public void resetInputs() {
        // Each engine's inputs are reset through their own call: the Maestro inputs clear only
        // their current values, and the other two use resetUrls.
        bpelMaestroInputs.clearCurrentValues();
        activeBpelInputs.resetUrls();
        genericBpelInputs.resetUrls();
    }

    public boolean getCreateSemanticsTests() {
        return createSemanticsTests;
    }

    public void setCreateSemanticsTests(boolean createSemanticsTests) {
        this.createSemanticsTests = createSemanticsTests;
    }

    public boolean getCreateProcessTests() {
        return createProcessTests;
    }

    public void setCreateProcessTests(boolean createProcessTests) {
        this.createProcessTests = createProcessTests;
    }

    public boolean getCreatePartnerTests() {
        return createPartnerTests;
    }

    public void setCreatePartnerTests(boolean createPartnerTests) {
        this.createPartnerTests = createPartnerTests;
    }

    public void setBpelVendor(BpelVendor bpelVendor) {
        this.vendor = bpelVendor;
    }

    public BpelVendor getBpelVendor() {
        return vendor;
    }

    public BpelMaestroWizardInputs getBpelMaestroWizardInputs() {
        return bpelMaestroInputs;
    }

    public ActiveBpelWizardInputs getActiveBpelWizardInputs() {
        return activeBpelInputs;
    }
    
    public GenericBpelWizardInputs getGenericBpelWizardInputs() {
        return genericBpelInputs;
    }

    public boolean getCreateWsdlTests() {
        return createWsdlTests;
    }

    public void setCreateWsdlTests(boolean createWsdlTests) {
        this.createWsdlTests = createWsdlTests;
    }
    
    public boolean hasOptions() {
        return true;
    }


    /**
     * Uses the same framing as writeOn: class marker, stored class name, then readExternal. The
     * named class is created reflectively, and it must be assignable to this type or the cast
     * throws ClassCastException.
     */
    public static CreateFromBpelOptions readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
        in.startClass();
        String className = in.readClassName();
        try {
            CreateFromBpelOptions inputs = (CreateFromBpelOptions) Class.forName(className).newInstance();
            inputs.readExternal(in);
            in.endClass();
            return inputs;
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // Any version outside 1..3 is rejected before anything else is read. Every accepted
        // version ends with the Maestro inputs, so even version-1 data restores them.
        int version = in.readByteVersion();
        if ((version > VERSION) || (version < 1)) {
            throw new UnsupportedVersion(version);
        }
        switch (version) {
        case 1:
            /* No Active BPEL options in version 1.0
             * No Generic BPEL options in version 1.0 */
            break;
        // Version 2 has only the Active BPEL block before the Maestro block, so the generic inputs
        // keep their defaults.
        case 2:
            activeBpelInputs = ActiveBpelWizardInputs.readFrom(in);
            break;
        // This order must match writeExternal: generic, then Active BPEL, then Maestro. A
        // version-3 stream holds three class-tagged blocks in that sequence.
        case 3:
            genericBpelInputs = GenericBpelWizardInputs.readFrom(in);
            activeBpelInputs = ActiveBpelWizardInputs.readFrom(in);
            break;
        }
        bpelMaestroInputs = BpelMaestroWizardInputs.readFrom(in);
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        // Always writes version 3. Reordering the three writeOn calls would make existing
        // version-3 data unreadable.
        out.writeByteVersion(VERSION);
        genericBpelInputs.writeOn(out);
        activeBpelInputs.writeOn(out);
        bpelMaestroInputs.writeOn(out);
    }

}
