/*
 * Abstract base for WS-Policy banks that stores itself as a versioned, self-describing record.
 * writeOn emits an int version, the concrete class name, and then writeExternal's byte version.
 * readFrom reads these fields in the same order, recreates the subclass reflectively and hands the
 * stream to its readExternal. A subclass that extends either hook must read in the same order it
 * writes. The referenced flag is runtime-only state that the record does not include.
 */
package com.ellelia.wspolicy;

import com.ellelia.gui.ReferenceableObject;
import com.ellelia.util.Branch;
import com.ellelia.util.NamedObject;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public abstract class WSPolicyBank implements RelocatableBranch, NamedObject, ReferenceableObject {
	
	/**
	 * Checked twice on reading, once as an int in readFrom and once as a byte in readExternal; any
	 * value other than 1 raises UnsupportedVersion.
	 */
	private static final int VERSION = 1;
	
	private transient boolean isReferenced = false;
	
	public WSPolicyBank() {
	}
	
	public abstract String getFullWsdlLocation();

	public abstract String getWsdlLocation();
	
	/**
	 * Save this WS-Policy Bank to an output stream.
	 * 
	 * @param out
	 *            SerializationOutput
	 * @throws IOException
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeIntVersion(VERSION);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
	
	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
	}
	
	/**
	 * Read a WS-Policy Bank from a SerializationInput Stream.
	 */
	public static WSPolicyBank readFrom(SerializationInput in, Branch parent)
			throws IOException, ClassNotFoundException {
		
		in.startClass();
		
		// Read version saved.
		int version = in.readIntVersion();
		switch (version) {
		case VERSION:
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		
		String className = in.readClassName();
		WSPolicyBank bank = null;
		
		try {
			// The stored name must denote a subclass with a public no-argument constructor; an
			// unknown name passes ClassNotFoundException to the caller, while instantiation and
			// access errors are rethrown as IOException.
			Class<?> wsPolicyBankClass = Class.forName(className);
			bank = (WSPolicyBank) wsPolicyBankClass.newInstance();
		} catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}

		// The parent is set before readExternal runs, so it is already in place while the subclass
		// reads its data.
		bank.setParentBranch(parent);
		bank.readExternal(in);
		
		in.endClass();
		return bank;
	}
	
	protected void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		if (version > VERSION || version < VERSION) {
			throw new UnsupportedVersion(version);
		}
		
		switch (version) {
		case 1:
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}
	
	//---------------------------- ReferenceableObject -------------------------------------------
	
	/**
	 * Returns the <code>referenced</code> status of this object.
	 * 
	 * @return boolean if the object is referenced
	 */
	public boolean getIsReferenced() {
		return isReferenced;
	}
	
	/**
	 * Specify the <code>referenced</code> status of this object.
	 * @param isReferenced
	 */
	public void setIsReferenced(boolean isReferenced) {
		this.isReferenced = isReferenced;
	}
	
}
