/*
 * Pairs a namespace string with a relative schema location and keeps a link to the parent branch
 * it belongs to. writeOn frames the object with an int version and its runtime class name, then
 * writeExternal adds a byte version, the schema and the namespace. The static readFrom reverses
 * this: it creates the named class reflectively, attaches the parent and then calls readExternal.
 * Equality compares namespace and schema, while the hash uses the namespace alone.
 */
package webtool.xml;

import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.IOException;

public class NamespaceSchemaPair implements RelocatableBranch {

    /**
     * Used both as the outer int version and the inner byte version; readers reject any other
     * value at either level.
     */
    private static final int VERSION = 1;

    private String namespace;
    private RelativeLocation schema;
    private Branch parentBranch;

    /**
     * Needed by readFrom, which builds instances through Class.newInstance.
     */
    public NamespaceSchemaPair() {
    };

    /**
     * Constructs a NamespaceSchemaPair with the given values.
     */
    public NamespaceSchemaPair(String namespace, RelativeLocation schema, Branch parentBranch) {
        this.namespace = namespace;
        this.schema = schema;
        this.parentBranch = parentBranch;
    }

    /**
     * Returns namespace
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * Sets namespace
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * Returns schema
     */
    public RelativeLocation getSchema() {
        return schema;
    }

    /**
     * Sets schema
     */
    public void setSchema(RelativeLocation schema) {
        this.schema = schema;
    }

    /**
     * Loads NamespaceSchemaPair from serialization input.
     */
    public NamespaceSchemaPair readFrom(SerializationInput in)
        throws IOException,
            ClassNotFoundException {
        // Builds and returns a new instance with no parent; the receiver's own state is neither
        // read nor changed.
        return readFrom(in, null);
    }

    public static NamespaceSchemaPair readFrom(SerializationInput in, Branch parent)
        throws IOException,
            ClassNotFoundException {
        in.startClass();
        int tver = in.readIntVersion();
        if (tver != VERSION) {
            throw new UnsupportedVersion(tver);
        }
        String name = in.readClassName();
        NamespaceSchemaPair nsp;
        try {
            // The class name comes from the stream, so a subclass written by writeOn is rebuilt as
            // that subclass; an unknown name raises ClassNotFoundException to the caller.
            Class theClass = Class.forName(name);
            nsp = (NamespaceSchemaPair) theClass.newInstance();
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
        // The parent is set before readExternal so the object is already linked while its fields
        // load.
        nsp.setParentBranch(parent);
        nsp.readExternal(in);
        in.endClass();
        return nsp;
    }

    /**
     * Loads external parts of NamespaceSchemaPair.
     */
    protected void readExternal(SerializationInput in)
        throws IOException,
            ClassNotFoundException {
        int version = in.readByteVersion();
        if (version > VERSION || version < VERSION) {
            throw new UnsupportedVersion(version);
        }
        switch (version) {
        case 1:
            // The read order must match writeExternal, schema first and then namespace; the schema
            // is given this pair as its parent.
            schema = RelativeLocation.readFrom(in, this);
            namespace = FileUtil.readUTF(in, "namespace");
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    /**
     * Saves NamespaceSchemaPair to serialization output.
     */
    public void writeOn(SerializationOutput out)
        throws IOException {
        out.startClass(this);
        out.writeIntVersion(VERSION);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    /**
     * Saves external parts of NamespaceSchemaPair.
     */
    protected void writeExternal(SerializationOutput out)
        throws IOException {
        out.writeByteVersion(VERSION);
        // schema must be non-null here, otherwise this call throws NullPointerException.
        schema.writeOn(out);
        FileUtil.writeUTF(out, namespace, "namespace");
    }

    @Override
    public Branch getParentBranch() {
        return parentBranch;
    }

    @Override
    public void setParentBranch(Branch b) {
        parentBranch = b;
    }

    @Override
    public boolean equals(Object obj) {
        if( !(obj instanceof NamespaceSchemaPair)) {
            return false;
        }
        NamespaceSchemaPair other = (NamespaceSchemaPair) obj;
        if(StringUtil.equals(namespace, other.namespace) && Util.equals(schema, other.schema)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null namespace hashes to 0, and pairs that differ only in schema share a hash.
        return namespace == null ? 0 : namespace.hashCode();
    }

}
