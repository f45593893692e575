/*
 * Holds one int setting, serializes it after a version byte and the base class fields, and builds
 * an ApplyableIntConfigurationControl to edit it.
 */
package com.ellelia.gui;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;

public class ApplyableIntConfiguration extends AbstractApplyableConfiguration {
	private final static int VERSION = 1;
	private int value;

	public ApplyableIntConfiguration() {}
	
	public ApplyableIntConfiguration(int intvalue) {
		setInt(intvalue);
	}
	
	public Component createControl(Branch parentBranch) {
		return new ApplyableIntConfigurationControl(this, parentBranch);
	}
	
	public void writeExternal(SerializationOutput out) throws IOException {
		// Write order must match readExternal: version, base fields, then value.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		out.writeInt(value, "value");
	}
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		// Versions outside 1 to VERSION stop at the version byte, before the base class reads
		// anything.
		if(version > VERSION || version < 1) throw new UnsupportedVersion(version);
		super.readExternal(in);
		switch(version) {
			case 1:
				value = in.readInt("value");
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}

	public int getInt() {
		return value;
	}
	
	public void setInt(int value) {
		this.value = value;
	} 
}
