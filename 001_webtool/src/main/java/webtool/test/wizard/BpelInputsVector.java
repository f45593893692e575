/*
 * Keeps a newest-first history of up to 20 distinct non-empty strings, plus a current value held
 * apart from it. addValue is the one path that inserts, removes duplicates and trims the list, and
 * the copy constructor replays through it. writeOn and readFrom are a matched pair: the class name
 * goes first so readFrom can recreate the object by reflection, and only the history list is
 * stored, not the current value.
 */
package webtool.test.wizard;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Serializable container for BPEL input options entered by the user
 *
 */
public class BpelInputsVector {
    /**
     * Format version written by writeExternal; readExternal accepts versions 1 up to this value.
     */
    private static final int VERSION = 2;
    private static final int MAX_ITEMS = 20;
    /**
     * Index 0 holds the most recently added value.
     */
    private Vector<String> inputs;  // previous inputs
    private String currentInput;  // currently selected input
    
    /*
     * default constructor for serialization
     */
    public BpelInputsVector() {
        // readFrom creates instances through Class.newInstance, which needs this public
        // no-argument constructor.
        this.inputs = new Vector<String>();
        this.currentInput = "";
    }

    public BpelInputsVector(BpelInputsVector other) {
        this.inputs = new Vector<String>();
        this.currentInput = "";
        // Walks from the oldest entry to the newest because addValue prepends, so copying [a, b,
        // c] yields [a, b, c]; the current value is not copied.
        for(int k = other.inputs.size() - 1; k >= 0; --k) this.addValue(other.inputs.get(k));
    }
    
    public void clearCurrentValue() {
        this.currentInput = "";
    }
    
    public void setCurrentValue(String newValue) {
        this.currentInput = newValue;
    }
    
    public String getCurrentValue() {
        return this.currentInput;
    }
    
    public void addValue(String newValue) {
        // Whitespace-only strings pass this check and stay until removeBlanks runs.
        if(newValue == null || newValue.length() <= 0) return;

        // Removing before inserting at 0 moves a repeat to the front: [a, b, c] plus "b" becomes
        // [b, a, c].
        inputs.remove(newValue);
        inputs.add(0, newValue);

        // Adding a 21st distinct value drops the entry at the end.
        while(inputs.size() > MAX_ITEMS) {
            inputs.remove(inputs.size()-1);
        }
    }
    
    public Iterator<String> getValues() {
        return this.inputs.iterator();
    }
    
    public void removeValue(String value) {
        this.inputs.removeElement(value);
    }
    
    public void removeValue(int index) {
        if(index > -1 && index < this.inputs.size()) {
            this.inputs.removeElementAt(index);
        }
    }

    public static BpelInputsVector readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
        in.startClass();
        String className = in.readClassName();

        try {
            // Rebuilds whatever class writeOn recorded, so a subclass comes back as that subclass.
            BpelInputsVector inputs = (BpelInputsVector)Class.forName(className).newInstance();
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

    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }
    
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // Version 2 stores the list in one call; version 1 stored a count followed by each string.
        int version = in.readByteVersion();

        if (version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }

        this.inputs = new Vector<String>();
        switch (version) {
        	case 2:
        		in.readUTF("input", this.inputs);
        		break;
        	case 1:
                int size = in.readInt("inputsSize");
                for(int i = 0; i < size; ++i) {
                    inputs.add(in.readUTF("input"));
                }
                break;
            default:
                throw new UnsupportedVersion(version);
        }
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        // Blank entries are removed from this object itself, not only from the written data.
        removeBlanks();
 
        out.writeUTF(this.inputs, "input");
    }

    protected void removeBlanks() {
        Iterator<String> i = this.inputs.iterator();
        while(i.hasNext()) {
            String currentUrl = i.next();
            if(currentUrl.trim().length() == 0) {
                i.remove();
            }
        }
    }
}
