/*
 * Holds the user code behind a scriptable class and serializes it. writeOn writes a version, the
 * class name and then writeExternal's second version, a presence flag and the code. readFrom reads
 * in that same order, creating the instance by reflection and attaching the parent before reading
 * the fields. newInstance hands off to the held code.
 */
package com.ellelia.scripting;

import com.ellelia.api.UserMethodException;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.DeserializationListener;
import com.ellelia.util.DeserializationListenerProvider;
import com.ellelia.util.DeserializationUtil;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class UserClass implements RelocatableBranch {
	/**
	 * This version is written twice: once before the class name in writeOn and again inside
	 * writeExternal.
	 */
	private static final int version = 1;

	private UserCode code;
	/**
	 * The parent is not serialized, and readFrom sets it from its argument instead.
	 */
	private transient Branch parentBranch;

	public UserClass() {
		// The reflective creation in readFrom runs this, so every new instance starts with the
		// manager's default code.
		this(AppFeatureProvider.getAppFeature(ScriptingLanguageManager.class).createDefaultUserCode());
	}

	public UserClass(UserCode code) {
		this.code = code;
	}

	public UserClassControl createUserClassControl() {
		return new UserClassControl(this);
	}

	public UserCode getUserCode() {
		return code;
	}

	public Branch getParentBranch() {
		return parentBranch;
	}

	public void setParentBranch(Branch parentBranch) {
		this.parentBranch = parentBranch;
	}

	public void setUserCode(UserCode code) {
		this.code = code;
	}

	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		switch (version) {
		case 1:
			// When the flag is false the code is left untouched, so a read instance keeps the
			// default code from the no-arg constructor rather than null.
			if (in.readBoolean("code")) { //$NON-NLS-1$
				code = UserCode.readFrom(in, this);
			}
			DeserializationUtil.createdObject(in, this);
			break;
		default:
			throw new UnsupportedVersion(version);
		}
	}

	public static UserClass readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
		in.startClass();
		int version = in.readByteVersion();
		// The outer version is checked before the class name, so a newer stream fails before any
		// class is loaded.
		if (version > UserClass.version) {
			throw new UnsupportedVersion(version);
		}
		String className = in.readClassName();
		try {
			Class<?> theClass = Class.forName(className);
			UserClass userClass = (UserClass)theClass.newInstance();
			userClass.setParentBranch(parent);
			// A listener on the input is told of the object before its fields are read;
			// readExternal reports it again later through DeserializationUtil.
			if (in instanceof DeserializationListenerProvider) {
				DeserializationListenerProvider provider = (DeserializationListenerProvider)in;
				DeserializationListener listener = provider.getDeserializationListener();
				if (listener != null) {
					listener.createdObject(userClass);
				}
			}
			userClass.readExternal(in);
			in.endClass();
			return userClass;
		} catch (InstantiationException e) {
			throw new IOException(e);
		} catch (IllegalAccessException e) {
			throw new IOException(e);
		}
	}

	public Object newInstance() throws UserMethodException {
		return code.newInstance();
	}

	protected void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(version);
		// The flag tells readExternal whether a code record follows, so a null code writes only
		// the flag.
		out.writeBoolean(code != null, "code"); //$NON-NLS-1$
		if (code != null) {
			code.writeOn(out);
		}
	}

	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeByteVersion(version);
		out.writeClassName();
		writeExternal(out);
		out.endClass();
	}

	public String toString() {
		// With no code, the localized "null" text is shown.
		return code == null ? ScriptingConstants.get("null") : code.toString();  //$NON-NLS-1$
	}
}
