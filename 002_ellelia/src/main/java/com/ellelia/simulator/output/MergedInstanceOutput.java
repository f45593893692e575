/*
 * Keeps, for one simulator instance, one ProfileOutput per profile ID together with an execution
 * mode, and folds runnable outputs into the matching profile entry. The instance ID is kept as an
 * Integer handle from NameResolver and turned back into a string on each read. Most methods are
 * synchronized on the instance, so lookups and edits of the profile list do not interleave.
 * writeOn and readFrom frame the versioned fields written by writeExternal, and readFrom rebuilds
 * the object by class name before readExternal fills it. toXML wraps each profile's XML in an
 * InstanceOutput element.
 */
package com.ellelia.simulator.output;

import com.ellelia.simulator.api.ExecutionMode;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.XMLOutputProvider;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * An instance of MergedInstanceOutput represents all runnable outputs for a
 * simulator instance. <P>
 *
 */

public class MergedInstanceOutput implements ParasoftExternalizable, XMLOutputProvider {
	/**
	 * Format version written by writeExternal; readExternal also accepts versions 1 and 2.
	 */
	private static final int version = 3;
	protected Integer id; //Instance Identifier 
	protected ExecutionMode execMode = new ExecutionMode();
	protected Vector<ProfileOutput> profileOutputs = new Vector<ProfileOutput>(); 
	
	//Construct MergedInstanceOutput
	public MergedInstanceOutput(){}
	
	public MergedInstanceOutput(String id) {
		setInstanceID(id);
	}

	//Return instance Identifier
	public String getInstanceID() {
		return NameResolver.getName(id); 
	}
	
	//Set instance Identifier	
	public void setInstanceID(String idStr) { 
         // Only the Integer handle returned by NameResolver is stored; getInstanceID maps it back
         // to the name.
         this.id = NameResolver.add(idStr); 
	}
	
	//Return instance execution mode 
	public ExecutionMode getExecMode() {
		return execMode;
	}
	
	//Set instance execution mode 
	public void setExecMode(ExecutionMode mode) {
		// Stores a new ExecutionMode built from the value rather than keeping the caller's object.
		this.execMode = new ExecutionMode(mode.getValue());
	}
	
	//Return ProfileOutput of specific profile
	public synchronized ProfileOutput getProfileOutput(String profileID) {
		Iterator<ProfileOutput> iter = profileOutputs.iterator();
		while (iter.hasNext()) {
			ProfileOutput profOutput = iter.next();
			 
			String curProfileID = profOutput.getProfileID();
			// Entries with a null ID never match; the first match is returned, and null if none
			// matches.
			if (curProfileID != null && curProfileID.equals(profileID))
				return profOutput;
		}	
		return null; 
	}


	//Add ProfileOutput
	public synchronized void addProfileOutput(ProfileOutput po) {
		//remove previous outputs for this profile
		Iterator<ProfileOutput> iter = profileOutputs.iterator();
		while (iter.hasNext()) {

			ProfileOutput profOutput = iter.next();
			String profileID = profOutput.getProfileID();
			// Every earlier entry with the same ID is dropped before appending, so adding profile
			// "p1" twice leaves only the latest one; a null new ID removes nothing.
			if (profileID != null && profileID.equals(po.getProfileID())) {
				iter.remove();
			}
		}
		profileOutputs.addElement(po);

	}

	//Return all runnable outputs 
	public synchronized Enumeration<ProfileOutput> getOutputs() {
		// The enumeration walks the live list, not a copy.
		return (Enumeration<ProfileOutput>) profileOutputs.elements();
	}
	
	//Return list of profile identifiers
	public synchronized Vector<String> getProfileIDs() {
		Vector<String> profileIDs = new Vector<String>();
		
		for (int i = 0; i < profileOutputs.size(); i++) {
			profileIDs.add(profileOutputs.elementAt(i).getProfileID());;
		}
		return profileIDs;
	}


	// Trim the data set
	public synchronized void trim() {
		for (ProfileOutput po: profileOutputs) {
			po.trim();
		}		
	}

	//Merge ProfileOutputs for provided profile list
	public synchronized ProfileOutput merge(Vector<String> profileIDs) {
		final String NL_MERGED = "merged";
		
		// Profile IDs with no entry are skipped, so an empty or unmatched list yields an empty
		// output named "merged".
		ProfileOutput merged = new ProfileOutput(NL_MERGED);
		
		for (int i = 0; i < profileIDs.size(); i++) {
			ProfileOutput curPo = getProfileOutput(profileIDs.elementAt(i));
			if (curPo != null) {
				merged.merge(curPo);
			}
		}
		return merged;
	}

	// Merge the given simulation output into this Merged Output.
	public synchronized void merge(SimRunnableOutput runnableOutput, String profileID) {
		ProfileOutput profileOutput = getProfileOutput(profileID);
		// The first runnable output for an unseen profile creates and registers its entry before
		// merging.
		if (profileOutput == null) {
			profileOutput = new ProfileOutput(profileID);
			profileOutputs.add(profileOutput);
		}
		profileOutput.merge(runnableOutput);
	}

	//Read MergedInstanceOutput from the given input stream. 
	public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readIntVersion(); 
		
		switch (version) {
			// Case 3 falls through into case 2, so version 3 reads execMode, then instanceID;
			// version 1 reads neither and keeps the defaults.
			case 3:
				this.execMode = new ExecutionMode(in.readInt("execMode"));				
			case 2:
				this.setInstanceID(in.readUTF("instanceID")); 
				break;
			case 1:
				break;
				
			default:
				throw new UnsupportedVersion(version);
		}
		
		int size = in.readInt("profileOutputsSize");
		
		for (int i = 0; i < size; i++) {
			ProfileOutput output = ProfileOutput.readFrom(in);
			// Entries are appended to the current list without the duplicate check of
			// addProfileOutput.
			this.profileOutputs.add(output);
		}
	}

	//Write MergedInstanceOutput to the given output stream 
	public synchronized void writeExternal(SerializationOutput out) throws IOException {
		out.writeIntVersion(version);
		
		// Fields go out in the order the version-3 branch of readExternal reads them.
		out.writeInt(this.execMode.getValue(), "execMode"); 
		out.writeUTF(this.getInstanceID(), "instanceID");  
		
		out.writeInt(this.profileOutputs.size(), "profileOutputsSize");
		
		for (int i = 0; i < this.profileOutputs.size(); i++) {
			ProfileOutput profileOutput = (ProfileOutput) this.profileOutputs.elementAt(i);
			profileOutput.writeOn(out);
		}
	}
	
	public static MergedInstanceOutput readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
		MergedInstanceOutput output = null;
		
		in.startClass();
		
		String className = in.readClassName();
		
		try {
			// load without initializing and only instantiate subclasses of this class
			Class<?> cls = Class.forName(className, false, MergedInstanceOutput.class.getClassLoader());
			if (!MergedInstanceOutput.class.isAssignableFrom(cls)) {
				throw new IOException("Unexpected class: " + className);
			}
			// Needs a no-arg constructor; any failure here, including the class check above, is
			// rethrown as an IOException carrying only the message.
			output = (MergedInstanceOutput) cls.newInstance();
		}
		catch (Exception e) {
			throw new IOException(e.getMessage());
		}
		
		// Reading happens between startClass and endClass, matching the framing writeOn produces.
		output.readExternal(in);
		
		in.endClass();
		
		return output;
	}

	//Write MergedInstanceOutput to the given SerializationOutput 
	public void writeOn(SerializationOutput out) throws IOException {
		out.startClass(this);
		out.writeClassName();
		this.writeExternal(out);
		out.endClass();
	}
	
	//Write to XML
	public synchronized void toXML(PrintStream out, String offset) {
		final String NL_INST_OUT_1 = "<InstanceOutput id='";
		final String NL_INST_OUT_2 = "'>";
		final String NL_INST_OUT_CLOSE = "</InstanceOutput>";
		
		out.println(offset + NL_INST_OUT_1 + getInstanceID() + NL_INST_OUT_2); 
		
		// Each profile's XML is nested one tab deeper than the InstanceOutput tags.
		for (Enumeration<ProfileOutput> enumr = this.getOutputs(); enumr.hasMoreElements();) {
			ProfileOutput output = (ProfileOutput) enumr.nextElement();
			output.toXML(out, offset + "\t");
		}
		out.println(offset + NL_INST_OUT_CLOSE);
	}
}
