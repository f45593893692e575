package webtool.tool;

import com.ellelia.tool.NamedToolOutputProvider;
import com.ellelia.tool.Tool;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.MIMEType;

/**
 * A named output provider whose outputs all receive one kind of content, for example the
 * text/plain source that a transforming tool writes. Tools attached to it learn the content's
 * MIME type through {@link DefaultMIMETypeProvider}.
 */
public class MIMESpecificNamedToolOutputProvider extends NamedToolOutputProvider implements DefaultMIMETypeProvider {
	private static final int VERSION = 1;

	private MIMEType type;

	/**
	 * No-argument constructor, used when reading a saved provider.
	 */
	public MIMESpecificNamedToolOutputProvider() {
		this.type = MIMEType.CONTENT_UNKNOWN;
	}

	public MIMESpecificNamedToolOutputProvider(String name, MIMEType type, Branch parent) {
		super(name, parent);
		this.type = type;
	}

	/**
	 * Upgrades a plain named provider saved by an older version: the name, menu name, parent and
	 * outputs are taken over, and the outputs are typed as the given MIME type.
	 */
	public MIMESpecificNamedToolOutputProvider(NamedToolOutputProvider old, MIMEType type) {
		super(old.getOutputProviderName(), old.getOutputProviderMenuName(), old.getParentBranch());
		this.type = type;
		Vector<Tool> outputs = new Vector<Tool>();
		Iterator<Tool> it = old.getOutputs();
		while (it.hasNext()) {
			outputs.add(it.next());
		}
		for (Tool output : outputs) {
			addOutput(output);
		}
	}

	public MIMEType getType() {
		return type;
	}

	public void setType(MIMEType type) {
		this.type = type;
	}

	public MIMEType getDefaultMIMEType() {
		return type;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof MIMESpecificNamedToolOutputProvider) || !super.equals(obj)) {
			return false;
		}
		MIMEType other = ((MIMESpecificNamedToolOutputProvider) obj).type;
		return type == null ? other == null : type.equals(other);
	}

	public int hashCode() {
		return super.hashCode();
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readIntVersion();
		if (version > VERSION) {
			throw new UnsupportedVersion(version);
		}
		super.readExternal(in);
		type = MIMEType.readFrom(in);
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeIntVersion(VERSION);
		super.writeExternal(out);
		type.writeOn(out);
	}
}
