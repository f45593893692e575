/*
 * Holds the simulator's ComponentPreferences inside a branch tree and serializes them under a
 * version number. writeOn() writes the concrete class name followed by the versioned body.
 * readFrom() reverses this: it instantiates that class by reflection, attaches it to the given
 * parent and reads the body.
 */
package com.ellelia.simulator;

import com.ellelia.simulator.component.ComponentPreferences;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Class Simulator preferences consists of the default behavior settings 
 * of that tool component.  It is responsible for the serialization of
 * the underlying preferences classes.
 */
public class SimulatorPreferences implements RelocatableBranch
{
	private static final int VERSION = 1;
	
	private ComponentPreferences componentPrefs;
	private Branch parent;
	
	/**
	 * Leaves parent null; readFrom() creates objects by reflection through a no-argument
	 * constructor and sets the parent afterwards.
	 */
	SimulatorPreferences()
	{
		initMembers();
	}
	
	public SimulatorPreferences(Branch parent)
	{
		this.parent = parent;
		initMembers();
	}
	
	private void initMembers()
	{
		// The new ComponentPreferences gets this object as its parent branch.
		this.componentPrefs = new ComponentPreferences(this);
	}
	
	public ComponentPreferences getComponentPrefs()
	{ return this.componentPrefs; }
	
	public void setComponentPrefs(ComponentPreferences componentPrefs)
	{ this.componentPrefs = componentPrefs; }
	
	//
	//	EXTERNALIZATION
	//
	public synchronized void writeExternal(SerializationOutput out)
		throws IOException
	{
		out.writeIntVersion(VERSION);
		componentPrefs.writeOn(out);
	}
	
	public synchronized void readExternal(SerializationInput in)
		throws IOException, ClassNotFoundException
	{
		// Only version 1 is understood, and any other value throws UnsupportedVersion; a
		// successful read replaces the existing componentPrefs.
		int version = in.readIntVersion();
		switch(version)
		{
			case 1: {
				componentPrefs = ComponentPreferences.readFrom(in, this);
				break;
			}
			default: {
				throw new UnsupportedVersion(version);
			}
		}
	}
	
	/**
	 * Read a SimulatorPreferences object from input stream using reflection
	 */
	public static SimulatorPreferences readFrom(SerializationInput in, Branch parent)
		throws IOException, ClassNotFoundException
	{
		SimulatorPreferences prefs = null;
		
		in.startClass();
		String className = in.readClassName();
		try {
			prefs = (SimulatorPreferences)Class.forName(className).newInstance();
			prefs.setParentBranch(parent);
		}
		catch (Exception e) {
		    // Any reflective failure, including a class that is not a SimulatorPreferences,
		    // becomes an IOException that carries only the message.
		    throw new IOException(e.getMessage());
		}
		prefs.readExternal(in);
		in.endClass();
		return prefs;
	}

   public void writeOn(SerializationOutput out) throws IOException
   {
      out.startClass(this);
      out.writeClassName();
      writeExternal(out);
      out.endClass();
   }

   //
   //	RELOCATE
   //
   public void setParentBranch(Branch b)
   { parent = b; }

   public Branch getParentBranch()
   { return parent; }
}
