/*
 * Holds one string setting, serializes it with a version byte, exposes it to search through one
 * SearchField, and builds an ApplyableStringConfigurationControl to edit it.
 */
package com.ellelia.gui;

import com.ellelia.file.FileUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ApplyableStringConfiguration extends AbstractApplyableConfiguration
	implements Searchable {
	private final static int VERSION = 2;
	private String string;

	public ApplyableStringConfiguration() {}
	
	public ApplyableStringConfiguration(String object) {
		string = object;
	}
	
	public Component createControl(Branch parentBranch) {
		return new ApplyableStringConfigurationControl(this, parentBranch);
	}
	
	public void writeExternal(SerializationOutput out) throws IOException {
		out.writeByteVersion(VERSION);
		super.writeExternal(out);
		FileUtil.writeUTF(out, string, "string");
	}
	
	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		if(version > VERSION || version < 1) throw new UnsupportedVersion(version);
		// Version 1 data has no base class block, so the base reader runs only from version 2.
		if(version>1) super.readExternal(in);
		
		switch(version) {
			case 2:
				string = FileUtil.readUTF(in, "string");				
				break;
			case 1:
				// Version 1 carries just the name and the string, read in that order.
				name = FileUtil.readUTF(in, "name");
				string = FileUtil.readUTF(in, "string");
				break;
			default:
				throw new UnsupportedVersion(version);
		}
	}

	public String getString() {
		return string;
	}
	
	public void setString(String string) {
		this.string = string;
	}
	
	/**
	 * Replaces a null string with an empty one; a non-null value is left alone.
	 */
	public void changeNullsToEmpty(){
		if (string == null){
			string = "";
		}
	}
	

	public List<SearchField> getSearchFields() {
		List<SearchField> fileds = new ArrayList<SearchField>();
		// Labelled with the configuration name; it reads and writes this configuration's string
		// directly.
		fileds.add(new SearchField(getName()){

			public void setValue(String s) {
				ApplyableStringConfiguration.this.setString(s);
			}

			public String getValue() {
				return ApplyableStringConfiguration.this.getString();
			}
			
		});
		return fileds;
	}
}
