/*
 * Holds one cookie-reset flag together with its owning branch and persists it in a two-level
 * versioned format. writeOn writes an int version and the class name, then writeExternal writes a
 * byte version and the flag. readFrom reads the same items in the same order. It builds the named
 * class by reflection, attaches the parent branch and then calls readExternal. Both version levels
 * accept only 1.
 */
package webtool.tool;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class ResetExistingCookiesPreferenceProviderImpl implements ResetExistingCookiesPreferenceProvider {

	private static final int VERSION = 1;

	private boolean _resetExistingCookies = false;
	private Branch _parentBranch;

	/**
	 * readFrom relies on this no-argument constructor; the parent branch stays null until readFrom
	 * assigns it.
	 */
	public ResetExistingCookiesPreferenceProviderImpl() { }

	public ResetExistingCookiesPreferenceProviderImpl(Branch parentBranch) { this(false, parentBranch); }

	public ResetExistingCookiesPreferenceProviderImpl(boolean resetExistingCookies, Branch parentBranch) {
		_resetExistingCookies = resetExistingCookies;
		_parentBranch = parentBranch;
	}

	public Branch getParentBranch() {
			return _parentBranch;
		}

	public boolean getResetExistingCookiesValue() {
		return _resetExistingCookies;
	}

	public void setResetExistingCookiesValue(boolean flag) {
		_resetExistingCookies = flag;
	}

    public static ResetExistingCookiesPreferenceProviderImpl readFrom(SerializationInput in, Branch parentBranch) throws IOException, ClassNotFoundException {

		ResetExistingCookiesPreferenceProviderImpl impl = null;
		in.startClass ();
		int tver = in.readIntVersion ();
		// The outer version must equal VERSION exactly, or UnsupportedVersion is thrown before the
		// class name is read.
		if (tver != VERSION) throw new UnsupportedVersion (tver);
		String name = in.readClassName();
		try {
			// The stored class name decides what is created, and the cast fails with
			// ClassCastException unless that class is this one or a subclass. Reflection failures
			// become IOException carrying only their message.
			Class implClass = Class.forName(name);
			impl = (ResetExistingCookiesPreferenceProviderImpl) implClass.newInstance();
		} catch (InstantiationException ie) {
			throw new IOException(ie.getMessage());
		} catch (IllegalAccessException iae) {
			throw new IOException(iae.getMessage());
		}
		// The branch is set before readExternal so it is already in place while fields are read.
		impl._parentBranch = parentBranch;
		impl.readExternal(in);
		in.endClass();
		return impl;
	}

	protected void readExternal(SerializationInput in) throws IOException {
		int version = in.readByteVersion();
		if ( version > VERSION || version < 1) throw new UnsupportedVersion( version );

		switch( version ) {
			case 1:
				// The field name and default must stay the same as in writeExternal for saved data
				// to read back.
				_resetExistingCookies = in.readBoolean("resetExistingCookies", false);
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}

	public final void writeOn(final SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeIntVersion(VERSION);
		out.writeClassName();
		// This order must match the reads in readFrom and readExternal.
		writeExternal(out);
		out.endClass();
	}

	protected void writeExternal(final SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		out.writeBoolean(_resetExistingCookies, "resetExistingCookies", false);
	}

}
