package webtool.tool;

import com.ellelia.gui.ReferenceableObject;
import com.ellelia.util.NamedObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * An input that a test suite holds under a name of its own, so that the suite's tools can refer
 * to it. Until a name is given, the input's kind names it. Inside a referenced suite the input
 * is marked referenced and is not edited.
 */
public class NamedInputUsable extends InputUsable implements NamedObject, ReferenceableObject {
    private static final int VERSION = 1;

    private String name = null;
    private transient boolean isReferenced = false;

    public NamedInputUsable() {
        super();
    }

    public String getName() {
        return (this.name == null) ? super.getName() : this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsReferenced() {
        return this.isReferenced;
    }

    public void setIsReferenced(boolean referenced) {
        this.isReferenced = referenced;
    }

    public boolean equals(Object o) {
        if (!(o instanceof NamedInputUsable) || !super.equals(o)) {
            return false;
        }
        return StringUtil.equals(this.name, ((NamedInputUsable)o).name);
    }

    public int hashCode() {
        return super.hashCode();
    }

    /**
     * The layout is the version, whether a name was given and the name, then the input itself.
     */
    protected void readExternal(SerializationInput in, String externalName) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        if (version > VERSION) {
            throw new UnsupportedVersion(version);
        }
        if (in.readBoolean("hasName")) {
            this.name = in.readUTF("name");
        }
        super.readExternal(in, externalName);
    }

    protected void writeExternal(SerializationOutput out, String externalName) throws IOException {
        out.writeByteVersion(VERSION);
        out.writeBoolean(this.name != null, "hasName");
        if (this.name != null) {
            out.writeUTF(this.name, "name");
        }
        super.writeExternal(out, externalName);
    }
}
