package webtool.tool;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * The constrain settings of one set of SOAP client options. Both settings start on, as
 * {@link DefaultCustomConstrain} falls back to.
 */
public class RequestHeaderConstrainProviderImpl implements RequestHeaderConstrainProvider {

	private static final int VERSION = 1;

	private boolean _constrainRequest = true;
	private boolean _constrainHeaders = true;
	private Branch _parentBranch;

	public RequestHeaderConstrainProviderImpl() { }

	public RequestHeaderConstrainProviderImpl(Branch parentBranch) {
		_parentBranch = parentBranch;
	}

	public Branch getParentBranch() {
		return _parentBranch;
	}

	public boolean getConstrainRequest() {
		return _constrainRequest;
	}

	public void setConstrainRequest(boolean constrain) {
		_constrainRequest = constrain;
	}

	public boolean getConstrainHeaders() {
		return _constrainHeaders;
	}

	public void setConstrainHeaders(boolean constrainHeaders) {
		_constrainHeaders = constrainHeaders;
	}

	public static RequestHeaderConstrainProviderImpl readFrom(SerializationInput in, Branch parentBranch) throws IOException, ClassNotFoundException {
		RequestHeaderConstrainProviderImpl impl = null;
		in.startClass();
		int tver = in.readIntVersion();
		if (tver != VERSION) throw new UnsupportedVersion(tver);
		String name = in.readClassName();
		try {
			impl = (RequestHeaderConstrainProviderImpl) Class.forName(name).newInstance();
		} catch (InstantiationException ie) {
			throw new IOException(ie.getMessage());
		} catch (IllegalAccessException iae) {
			throw new IOException(iae.getMessage());
		}
		impl._parentBranch = parentBranch;
		impl.readExternal(in);
		in.endClass();
		return impl;
	}

	protected void readExternal(SerializationInput in) throws IOException {
		int version = in.readByteVersion();
		if (version != VERSION) throw new UnsupportedVersion(version);
		_constrainRequest = in.readBoolean("constrainRequest", true);
		_constrainHeaders = in.readBoolean("constrainHeaders", true);
	}

	public final void writeOn(final SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeIntVersion(VERSION);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	protected void writeExternal(final SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		out.writeBoolean(_constrainRequest, "constrainRequest", true);
		out.writeBoolean(_constrainHeaders, "constrainHeaders", true);
	}
}
