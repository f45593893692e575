package webtool.stream;

import com.ellelia.file.ClassDescriptor;
import com.ellelia.file.FileUtil;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializedOutputStream;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolConstants;

/**
 * Class to store <code>SerializedOutputStream</code>s.
 *
 *
 */
public class NamedStreamOutputProviderImpl implements NamedOutputProvider
{
    /**
     * Current value of versioning scheme for this
     * class.
     */
    private static final int VERSION = 1;

    // Members used internally.
    private Vector<SerializedOutputStream> streamOutputs;
    private String name;
    /**
     * Not written by writeExternal. readFrom sets it from its argument before the outputs are
     * read.
     */
    private transient Branch parentBranch;

    /**
     * Constructor.
     */
    public NamedStreamOutputProviderImpl() {
    	// empty.
    }

    /**
     * Constructor.
     *
     * @param parent a parent branch
     * @param name a name
     */
    public NamedStreamOutputProviderImpl(Branch parent, String name) {
        this(parent, name, null);
    }

    /**
     * Constructor.
     *
     * @param parent a parent branch
     * @param name a name
     * @param streamOutputs a stream output vector
     */
    public NamedStreamOutputProviderImpl(Branch parent, String name, Vector<SerializedOutputStream> streamOutputs) {
        this.parentBranch = parent;
        this.name = name;
        // A supplied vector is kept as given rather than copied, so the caller shares it. Null is
        // replaced by an empty vector.
        this.streamOutputs = streamOutputs;
        if (this.streamOutputs == null) {
            this.streamOutputs = new Vector<SerializedOutputStream>();
        }
    }

    /**
     * Get the parent branch.
     *
     * @return parent branch
     */
    public Branch getParentBranch() { return this.parentBranch; }

    /**
     * Set the parent branch.
     * @param parent a parent branch
     */
    public void setParentBranch(Branch parent) { this.parentBranch = parent; }

	/**
	 * Return the name of this provider.
	 * @return the provider name
	 */
    public String getOutputProviderName() { return this.name; }

    /**
     * Add an Output. Will only add if the object is a SerializedOutputStream.
     *
     * @param output the stream output to add
     */
    public void addOutput(RelocatableBranch output) {
        // Outputs that are not SerializedOutputStream, or that are already present by equals, are
        // ignored without notice.
        if ((output instanceof SerializedOutputStream) &&
        		!this.streamOutputs.contains(output)) {
            this.streamOutputs.add((SerializedOutputStream)output);
        }
    }

    /**
     * Add an Output at the given index. Will only add if the object is a
     * SerializedOutputStream.
     *
     * @param output the stream output to add
     * @param index the index at which to insert
     */
    public void addOutput(RelocatableBranch output, int index) {
        if ((output instanceof SerializedOutputStream) &&
        		!this.streamOutputs.contains(output)) {
            // insertElementAt throws ArrayIndexOutOfBoundsException when index is negative or
            // greater than the current size.
            this.streamOutputs.insertElementAt((SerializedOutputStream)output, index);
        }
    }

    /**
     * Check for a compatible output.
     *
     * @param output the type or object to check
     * @return true if a compatible output
     */
    public boolean isValidOutput(Object output) {
        return (output instanceof SerializedOutputStream);
    }

    /**
     * Create the Output Tool.
     *
     * @param outputType either a type of output tool to create, or an actual object
     * @return the created tool
     */
    public RelocatableBranch createOutput(Object outputType) {
        SerializedOutputStream stream = null;
        // if output stream is type of SerializedOutputStream, just added it.
        if (outputType instanceof SerializedOutputStream) {
            stream = (SerializedOutputStream)outputType;
        } else {
        	try {
        		// Any other type is looked up by its toString() name. On IOException the failure
        		// is shown and logged, and null is returned.
        		stream = OutputStreamManager.getOutputStream(outputType.toString(), this.name);
        	} catch(IOException e) {
        		AppLogger.showMessage(WebtoolConstants.get("unable.to.add.compound3", outputType));
        		Logger.getLogger().warnTrace(e);
        	}
        }
        return (RelocatableBranch)stream;
    }

    /**
     * Get the Outputs as an iterator.
     *
     * @return the iterator over outputs
     */
    public Iterator<SerializedOutputStream> getOutputs() {
        return this.streamOutputs.iterator();
    }

    /**
     * Get the outputs vector.
     *
     * @return the vector of outputs.
     */
    public Vector<SerializedOutputStream> getOutputTools() {
    	// Returns the live vector; changes through it change this provider.
    	return this.streamOutputs;
    }

    /**
     * Get an Iterator over the possible output types for the source. Types
     * whose class is already among this provider's outputs are left out.
     *
     * @param currentOutputs not used
     * @return the iterator over possible output descriptors
     */
    public Iterator<ClassDescriptor> getPossibleOutputs(Vector<?> currentOutputs) {
        // get list of current output classes
        Vector<String> alreadyHave = new Vector<String>();
        // Classes are compared by their Class.toString() text. A type is left out only when an
        // existing output has exactly that class; subclasses do not count.
        for (Iterator<SerializedOutputStream> existing = this.getOutputs(); existing.hasNext();) {
            String str = existing.next().getClass().toString();
            alreadyHave.add(str);
        }

        Vector<ClassDescriptor> v = new Vector<ClassDescriptor>();
        for (Iterator<ClassDescriptor> it = OutputStreamManager.getPossibleOutputs(); it.hasNext();) {
            ClassDescriptor obj = it.next();

            // skip null descriptors
            if (obj != null) {
                String str = obj.getDescribedClass().toString();
                if (!alreadyHave.contains(str)) {
                    v.add(obj);
                }
            }
        }

        return v.iterator();
    }

    /**
     * Remove an output.
     *
     * @param output the output to remove
     */
    public void removeOutput(RelocatableBranch output) {
        this.streamOutputs.remove(output);
    }

    /**
     * Remove all outputs.
     */
    public void removeOutputs() {
        this.streamOutputs.clear();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Hash and equality use only the outputs. Providers with different names or parents but
        // equal outputs are equal.
        return this.streamOutputs.hashCode();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof NamedStreamOutputProviderImpl)) {
            return false;
        }

        NamedStreamOutputProviderImpl other = (NamedStreamOutputProviderImpl)obj;
        return this.streamOutputs.equals(other.streamOutputs);
    }

    /**
     * Read from SerializationInput.
     *
     * @param in a serialization stream
     * @param parent a parent branch
     * @return the instance read
     * @exception IOException on error
     * @exception ClassNotFoundException on error
     */
    public static NamedStreamOutputProviderImpl readFrom(SerializationInput in, Branch parent)
    throws IOException, ClassNotFoundException {
        // The class name comes first so that the concrete subclass can be recreated.
        in.startClass();
        String className = in.readClassName();
        try {
            // Needs a public no-argument constructor on the named class. streamOutputs stays null
            // until readExternal fills it.
            NamedStreamOutputProviderImpl impl = (NamedStreamOutputProviderImpl)Class.forName(className).newInstance();
            // The parent must be set before readExternal, because each output is read with this
            // instance as its parent.
            impl.setParentBranch(parent);
            impl.readExternal(in);
            in.endClass();
            return impl;
        } catch (InstantiationException e) {
            // Reflection failures become IOException, keeping only the message.
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Write on SerializationOutput.
     *
     * @param out a serialization stream
     * @exception IOException on error
     */
    public void writeOn(SerializationOutput out) throws IOException {
        // Must mirror readFrom: start, class name, fields, end.
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    /**
     * Write this instance onto <code>SerializationOutput</code>.
     *
     * @param out <code>SerializationOutput</code> object for this
     *        <code>Branch</code>
     * @exception IOException if there is exception while <code>out</code> is
     *            manuplated.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        // Field order must match readExternal: version byte, name, count, then each output.
        out.writeByteVersion(VERSION);

        FileUtil.writeUTF(out, this.name, "name");

        int size = (this.streamOutputs != null) ? this.streamOutputs.size() : 0;
        out.writeInt(size, "streamOutputsSize");
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                SerializedOutputStream sos = streamOutputs.elementAt(i);
                sos.writeOn(out);
            }
        }
    }

    /**
     * Read this instance from <code>SerializationInput</code>.
     *
     * @param in <code>SerializationInput</code> object for this
     *        <code>Branch</code>
     * @exception IOException if there is exception while <code>in</code> is
     *            manuplated.
     * @exception ClassNotFoundException class related to data cannot be found
     */
    protected void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        // Only version 1 is accepted. Any other value fails before a field is read.
        if ((version > VERSION) || (version < VERSION)) {
            throw new UnsupportedVersion(version);
        }

        switch (version) {
            case 1:
                this.name = FileUtil.readUTF(in, "name");

                int size = in.readInt("streamOutputsSize");
                // The stored count sets the initial capacity; a count of zero gives an empty
                // vector.
                this.streamOutputs = new Vector<SerializedOutputStream>(size);
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        SerializedOutputStream sos = SerializedOutputStream.readFrom(in, this);
                        this.streamOutputs.add(sos);
                    }
                }
                break;
            default:
                throw new UnsupportedVersion(version);
        }
    }
}
