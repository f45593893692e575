/*
 * Base class for configuration objects that also act as Branch nodes and can be externalized.
 * writeOn writes an envelope (int version 1, the class name, then writeExternal), and the static
 * readFrom reverses it. readFrom creates the named class reflectively and sets its parent branch
 * before readExternal runs. The name, key and flags are transient and are set through initWithKey
 * or init rather than stored by writeExternal.
 */
package com.ellelia.gui;

import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

public abstract class AbstractApplyableConfiguration implements ApplyableConfiguration, ParasoftExternalizable, Branch {

	private static final int VERSION = 2;
	
	protected transient String id;
	protected transient String name;
	protected transient boolean enabled = true;
	protected transient boolean editable = true;
	protected Branch _parentBranch;

	public AbstractApplyableConfiguration() {
	}

	public AbstractApplyableConfiguration(Branch parentBranch) {
		_parentBranch = parentBranch;
	}

	/**
	 * The key falls back to the name when StringUtil.hasContent rejects the given id, so getKey
	 * never differs from getName unless a real id was supplied.
	 */
	final public void initWithKey(String name, String id) {
		this.name = name;
		this.id = StringUtil.hasContent(id) ? id : name;
	}

	final public void init(String name) {
		initWithKey(name, name);
	}

	final public String getName() {
		return name;
	}

	public String getKey() {
		return id;
	}
	
	/**
	 * The base class has no child configurations and returns null, so callers must handle null.
	 */
	public Vector<ApplyableConfiguration> getApplyableConfigurations() {
		return null;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * This method is final, so every subclass shares the same envelope and can only extend
	 * writeExternal and readExternal.
	 */
	public final void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);

		out.writeIntVersion(1);
		out.writeClassName();
        
        writeExternal(out);
        
        out.endClass();
    }

	public static AbstractApplyableConfiguration readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException
    {
        in.startClass();
        
        int tver = in.readIntVersion();
        if (tver != 1) {
            throw new UnsupportedVersion(tver);
        }

        String className = in.readClassName();

        try {
            Class cls = Class.forName(className);
            AbstractApplyableConfiguration aac = (AbstractApplyableConfiguration)cls.newInstance();
            // The parent is set before readExternal so that subclass reading code can already
            // reach it.
            aac._parentBranch = parent;
            aac.readExternal(in);
            
            in.endClass();
            
            return aac;
        }
        catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        }
        catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
    }

    public void writeExternal(SerializationOutput out) throws IOException
    {
        // Version 2 writes only this byte. Subclasses that override this method should call super
        // first so that readExternal finds the version byte in the expected place.
        out.writeByteVersion(VERSION);
    }

    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version > VERSION || version < 1) throw new UnsupportedVersion(version);
        
        switch (version) {
        case 2: break;
        case 1:
            // Version-1 streams also carry the configuration name, which is restored here.
            // Version-2 streams carry none, and the caller supplies the name through init.
            name = FileUtil.readUTF(in, "name");
            break;
		default:
			throw new UnsupportedVersion(version);
        }
    }

	/**
	 * Returns a new list that holds only this object.
	 */
	public List<ParasoftExternalizable> getExternalizables() {
		List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
		list.add(this);
		return list;
	}

	public Branch getParentBranch() {
		return _parentBranch;
	}
	
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// The runtime classes must match exactly, so a subclass instance never equals a base-class
		// one. The enabled and editable flags and the parent are not compared.
		if (!this.getClass().equals(obj.getClass())) {
			return false;
		}
		AbstractApplyableConfiguration other = (AbstractApplyableConfiguration)obj;
		if (StringUtil.equals(this.id, other.id)
				&& StringUtil.equals(this.name, other.name)) {
			return true;
		}
		return false;
	}
}
