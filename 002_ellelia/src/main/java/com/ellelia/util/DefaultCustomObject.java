/*
 * Holds a single useDefault flag for an object attached to a branch tree, and stores it in a
 * self-describing form. writeOn writes the concrete class name ahead of the fields, and readFrom
 * uses that name to create the same subclass by reflection before letting it read its own fields.
 * The parent branch is transient and never written; readFrom sets it from its argument.
 */
package com.ellelia.util;

import java.io.IOException;

/**
 * Class used to customize object.
 */
public class DefaultCustomObject implements RelocatableBranch {
	private static final int VERSION = 1;
	protected boolean useDefault;
	protected transient Branch parentBranch;
	
	public DefaultCustomObject() {
	}

	public DefaultCustomObject(boolean useDefault, Branch parentBranch) {
		this.useDefault = useDefault;
		this.parentBranch = parentBranch;
	}

	@Override
	public Branch getParentBranch() {
		return parentBranch;
	}
	
	@Override
	public void setParentBranch(Branch parentBranch) {
		this.parentBranch = parentBranch;
	}

	public void setUseDefault(boolean useDefault) {
		this.useDefault = useDefault;
	}

	public boolean getUseDefault() {
		return useDefault;
	}
	
	/**
	 * Looks one owner level up for an object of this exact runtime class, and returns null when
	 * there is no owner, no parent owner, or the parent owner returns none.
	 */
	public DefaultCustomObject getParentDefaultCustomObject() {
		DefaultCustomObject ret = null;
		DefaultCustomObjectOwner owner = getOwner();
		if (owner != null) {
			DefaultCustomObjectOwner dcoo= owner.getParentOwner();
			if (dcoo != null)
				ret = dcoo.getDefaultCustomObject(this.getClass());
		}
		return ret;
	}
	
	public static DefaultCustomObject readFrom(SerializationInput in, Branch branch) 
	throws IOException, ClassNotFoundException {
		DefaultCustomObject defaultCustomObject = null;

		in.startClass();
		int tver = in.readIntVersion();
		if (tver != VERSION) {
			throw new UnsupportedVersion(tver);
		}
		String name = in.readClassName();
		
		try {
			// The named class needs an accessible no-argument constructor, and it must be a
			// DefaultCustomObject or the cast throws ClassCastException.
			Class defaultCustomObjectClass = Class.forName(name);
			defaultCustomObject = (DefaultCustomObject)defaultCustomObjectClass.newInstance();
		} catch(InstantiationException e) {
			throw new IOException(e.getMessage());
		} catch(IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}

		// The branch is set before readExternal, so a subclass can already reach its owner while
		// reading.
		defaultCustomObject.parentBranch = branch;
		defaultCustomObject.readExternal(in);
		in.endClass();
		return defaultCustomObject;
	}

	protected void readExternal(SerializationInput in) 
	throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		if (version > VERSION || version < VERSION) {
			throw new UnsupportedVersion(version);
		}
		switch (version) {
			case VERSION :
				useDefault = in.readBoolean("useDefault", true);
				break;
			default :
				throw new UnsupportedVersion(version);
		}
	}

	public final void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeIntVersion(VERSION);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}
	
	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		out.writeBoolean(useDefault, "useDefault", true);
	}
	
	public DefaultCustomObjectOwner getOwner() {
		return (DefaultCustomObjectOwner)BranchUtil.getBranch(parentBranch, DefaultCustomObjectOwner.class);
	}
}
