package webtool.site;

import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * An ordered list of AuxData that is itself AuxData. Each element is
 * saved with its class name, so the list may mix kinds of data.
 */
public class AuxDataVector implements AuxData, RelocatableBranch, Iterable<AuxData>
{
    private static final int VERSION = 1;

    protected Vector<AuxData> vector;

    private Branch parent;

    public AuxDataVector()
    {
        vector = new Vector<AuxData>();
    }

    /**
     * Create a list holding the elements of a vector.
     */
    public AuxDataVector(Vector v)
    {
        vector = new Vector<AuxData>(v);
    }

    public synchronized void add(AuxData data)
    {
        if (data instanceof RelocatableBranch && parent != null) {
            ((RelocatableBranch) data).setParentBranch(parent);
        }
        vector.addElement(data);
    }

    public synchronized boolean removeElement(Object data)
    {
        return vector.removeElement(data);
    }

    public synchronized AuxData elementAt(int i)
    {
        return vector.elementAt(i);
    }

    public synchronized int size()
    {
        return vector.size();
    }

    public Iterator<AuxData> iterator()
    {
        return vector.iterator();
    }

    public Enumeration<AuxData> elements()
    {
        return vector.elements();
    }

    public synchronized Object[] toArray()
    {
        return vector.toArray();
    }

    /** @return the underlying vector (not a copy) */
    public Vector<AuxData> getVector()
    {
        return vector;
    }

    /** @return a copy of the elements, safe to iterate while the list changes */
    public synchronized Vector<AuxData> getCopy()
    {
        return new Vector<AuxData>(vector);
    }

    public Branch getParentBranch()
    {
        return parent;
    }

    public synchronized void setParentBranch(Branch parent)
    {
        this.parent = parent;
        for (AuxData data : vector) {
            if (data instanceof RelocatableBranch) {
                ((RelocatableBranch) data).setParentBranch(parent);
            }
        }
    }

    public synchronized void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        out.writeByteVersion(VERSION);
        // Transient elements are dropped.
        Vector<AuxData> saved = new Vector<AuxData>();
        for (AuxData data : vector) {
            if (!data.isTransient()) {
                saved.addElement(data);
            }
        }
        out.writeInt(saved.size(), "size");
        for (AuxData data : saved) {
            AuxDataHelper.writeOn(data, out, cache);
        }
    }

    public synchronized int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        int size = in.readInt("size");
        vector = new Vector<AuxData>(size);
        for (int i = 0; i < size; i++) {
            AuxData data = AuxDataHelper.readFrom(in, cache, parent);
            // Elements whose class cannot be loaded come back null and are dropped.
            if (data != null) {
                vector.addElement(data);
            }
        }
        return version;
    }

    public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        return null;
    }

    public boolean isTransient()
    {
        return false;
    }

    public String toString()
    {
        return vector.toString();
    }
}
