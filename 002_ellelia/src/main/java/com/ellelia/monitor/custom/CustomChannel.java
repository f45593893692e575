/*
 * A counter whose value comes from a user script method and which carries a free-text description.
 * setID keeps the title equal to the ID. Serialization writes a format version first, then the
 * counter data, the description and the method.
 */
package com.ellelia.monitor.custom;

import com.ellelia.monitor.Counter;
import com.ellelia.scripting.UserMethod;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class CustomChannel extends Counter {
	/**
	 * writeExternal always writes this version, while readExternal accepts 1 and 2.
	 */
	private static final int VERSION = 2;
	protected UserMethod channelMethod;
	protected String description = "";
	
	public CustomChannel() {
	}
	
	public CustomChannel(String channelID, UserMethod channelMethod) {
		this.setID(channelID);
		this.channelMethod = channelMethod;
		// The constructor links the method back to this channel as its parent branch;
		// setChannelMethod does not.
		this.channelMethod.setParentBranch(this);
	}
	
	public UserMethod getChannelMethod() {
		return this.channelMethod;
	}
	
	public void setID(String id) {
		this.id = id;
		this.title = id;
	}
	
	public void setChannelMethod(UserMethod channelMethod) {
		this.channelMethod = channelMethod;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public void setDescription(String s) {
		this.description = s;
	}

	public synchronized void readExternal(SerializationInput in)
			throws IOException, ClassNotFoundException {
		// The read order mirrors writeExternal: version, superclass data, description, method.
		// Records of version 1 carry no description, so it keeps its default empty string.
		int version = in.readIntVersion();		
		super.readExternal(in);
		switch(version) {
		case 1:
			break;
		case 2:
			this.description = in.readUTF("description");
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		
		this.channelMethod = UserMethod.readFrom(in, this);
	}

	public synchronized void writeExternal(SerializationOutput out) throws IOException {
		// A null title is filled from the ID before the superclass data is written.
		if(title == null) {
			title = id;
		}
		out.writeIntVersion(VERSION);
		super.writeExternal(out);
		out.writeUTF(this.description, "description");
		this.channelMethod.writeOn(out);
	}
}
