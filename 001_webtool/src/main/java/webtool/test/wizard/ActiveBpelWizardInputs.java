/*
 * Holds the three URL histories used for an ActiveBPEL source (BPEL, PDD and engine), each a
 * BpelInputsVector, and reads and writes them through the SerializationInput and
 * SerializationOutput streams. writeOn frames the object with a class marker and class name, and
 * readFrom reads that frame back, creates the object from the stored class name and fills it
 * through readExternal. The fields are created empty by the constructor, so any field that an
 * older stream does not contain stays an empty vector rather than null.
 */
package webtool.test.wizard;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Serializabe BPEL wizard options for holding values entered by the user
 * Container for storing the state of the "new test suite" wizard
 *
 */
public class ActiveBpelWizardInputs {
    /**
     * Format version written by writeExternal; readExternal accepts 1 through this value, and
     * version 2 is the first to carry the PDD list.
     */
    private static final int VERSION = 2;
    private BpelInputsVector bpelUrls;
    private BpelInputsVector pddUrls;
    private BpelInputsVector engUrls;
    
    /*
     * default constructor for serialization
     */
	public ActiveBpelWizardInputs() {
		super();
        this.bpelUrls = new BpelInputsVector();
        this.pddUrls = new BpelInputsVector();
        this.engUrls = new BpelInputsVector();
	}

    public BpelInputsVector getBpelUrls() {
        return this.bpelUrls;
    }
    
    public BpelInputsVector getPddUrls() {
    	return this.pddUrls;
    }
    
    public BpelInputsVector getEngUrls() {
        return this.engUrls;
    }
    
    /**
     * The class named in the stream is created through its no-argument constructor, so a subclass
     * can be restored as long as it keeps a public one; reflection failures come back as
     * IOException carrying only the original message.
     */
    public static ActiveBpelWizardInputs readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
        in.startClass();
        String className = in.readClassName();

        try {
            ActiveBpelWizardInputs inputs = (ActiveBpelWizardInputs)Class.forName(className).newInstance();
            inputs.readExternal(in);
            in.endClass();
            return inputs;
        } 
        catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        }
        catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Clears the current value of the bpel, pdd and eng urls.
     */
    public void resetUrls() {
        // Only the selected values are emptied; the remembered history in each vector is kept.
        this.bpelUrls.clearCurrentValue();
        this.pddUrls.clearCurrentValue();
        this.engUrls.clearCurrentValue();
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }
    
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();

        if (version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }

        // The missing breaks are what make the versions work: a version 2 stream reads the PDD
        // list and then falls into case 1 for the BPEL and engine lists, while a version 1 stream
        // starts at case 1 and leaves pddUrls as the empty vector from the constructor.
        switch (version) {
        	case 2:
        		this.pddUrls = BpelInputsVector.readFrom(in);
        	case 1:
        		this.bpelUrls = BpelInputsVector.readFrom(in);
        		this.engUrls = BpelInputsVector.readFrom(in);
            default:
                ;  // do nothing
        }
    }

    /**
     * The write order (PDD, BPEL, engine) must match the version 2 read order in readExternal,
     * otherwise the lists would be restored into the wrong fields.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        this.pddUrls.writeOn(out);
        this.bpelUrls.writeOn(out);
        this.engUrls.writeOn(out);
    }
}
