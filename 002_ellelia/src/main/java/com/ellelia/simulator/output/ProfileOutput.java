package com.ellelia.simulator.output;

import com.ellelia.simulator.api.output.OutputTrimSettings;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SimRunnableOutputContainer;
import com.ellelia.simulator.api.output.XMLOutputProvider;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathProvider;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class ProfileOutput implements ParasoftExternalizable, XMLOutputProvider
{
	/**
	 * Serialized format version written by writeExternal; readExternal also accepts 1 and 2.
	 */
	private static final int version = 3;

	protected Integer							  profileID;
  protected Vector<SimRunnableOutput>			  runnableOutputs = new Vector<SimRunnableOutput>();
	
	public ProfileOutput()
	{
	}
	
	public ProfileOutput(String idString)
	{
		setProfileID(idString);
	}
	
	/**
	 * Linear scan that returns the first match; outputs with a null ID never match, and null is
	 * returned when nothing matches.
	 */
	private SimRunnableOutput getSimRunnableOutput(Object id)
	{
    Iterator<SimRunnableOutput> it = runnableOutputs.iterator();
		
    while (it.hasNext())
    {
      SimRunnableOutput output = (SimRunnableOutput)it.next(); 
      Object curId = output.getID();
      
      if (curId != null && curId.equals(id))
        return output;
    }
		
    return null;
	}

	public synchronized void trim()
	{
    for (SimRunnableOutput o : runnableOutputs)
    {
    	o.trim(new OutputTrimSettings(false, 0));
    }
	}
	
  // Only merges at the top run output level
  public synchronized void merge(ProfileOutput other)
  {
    Enumeration<SimRunnableOutput> otherOutputs = other.runnableOutputs.elements();
    
    while (otherOutputs.hasMoreElements())
    {
      merge((SimRunnableOutput)otherOutputs.nextElement());
    }
    
    reduceOutputs(); // You may find another output that can be merged into one of these outputs.
  }
	
	/**
	 * Adds a copy of the output if no output with its ID exists yet,
	 * otherwise merges it into the existing one.
	 */
	public synchronized void merge(SimRunnableOutput output)
	{
		SimRunnableOutput mergeOutput = getSimRunnableOutput(output.getID());
		
		if (mergeOutput == null)
		{
			// The list holds a clone rather than the caller's object, so the caller's instance is
			// not the one later merged into.
			SimRunnableOutput clone = (SimRunnableOutput) output.clone();
			runnableOutputs.add(clone);
		}
		else
		{
			mergeOutput.merge(output);
		}
	}
	
  /**
   *  This method makes an attempt to merge smaller-scoped runnable output 
   *  hierarchies into the super-set hierarchy. For example, it is possible 
   *  that under an A output there is a B output and a C output, but then
   *  a separate A output has a B' output. This method will make it so there
   *  is just an A output with B output (from combining B and B'), and C.
   */
  public void reduceOutputs()
  {
    // Only outputs with a non-null path of at least one element can become the top; on a tie the
    // first one found wins, since the test is strict.
    int minLevel = Integer.MAX_VALUE;
    SimRunnableOutput topOutput = null;
    
    for (SimRunnableOutput so : runnableOutputs)
    {     
      if (so instanceof PathProvider && ((PathProvider)so).getPath() != null)
      {
        int curLevel = ((PathProvider)so).getPath().getElementCount();
        if (curLevel > 0 && curLevel < minLevel)
        {
          topOutput = so;
          minLevel = curLevel;
        }
      }
    }
        
    // If no candidate was found, or it is not a container, the list is left unchanged.
    if (topOutput instanceof SimRunnableOutputContainer)
    {
      SimRunnableOutputContainer topContainer = (SimRunnableOutputContainer)topOutput;
      // Taken out before the scan so it cannot be matched against, and merged into, itself.
      runnableOutputs.remove(topOutput);
      
      // Try to merge all outputs into topContainer.
      
      Iterator<SimRunnableOutput> i = (Iterator<SimRunnableOutput>)runnableOutputs.iterator();
      while (i.hasNext())
      {
        SimRunnableOutput so = (SimRunnableOutput) i.next();
        if (so instanceof PathProvider)
        {
          Path path = ((PathProvider)so).getPath();
          SimRunnableOutput matchedOutput = topContainer.getOutput(path);
          if (matchedOutput != null)
          {
            matchedOutput.merge(so);
            // Removal goes through the iterator; removing from the Vector directly here would
            // break the running iteration.
            i.remove();
          }
        }
      }
      // Return the modified topContainer to the list
      runnableOutputs.add(topOutput);
    }
   
  }

	protected synchronized void setProfileID(String id)
	{
    // Only the integer handle from NameResolver is stored; getProfileID maps it back to the name.
    this.profileID = NameResolver.add(id);
	}
	
	public synchronized String getProfileID()
  {
    return NameResolver.getName(profileID);
  }
	
	public synchronized Enumeration<SimRunnableOutput> getOutputs()
	{
		return runnableOutputs.elements();
	}
	
  
	@Override
	public synchronized void readExternal(SerializationInput in)
		throws IOException, ClassNotFoundException
	{
		int version = in.readIntVersion();
		switch (version)
		{
		case 1:
		case 3:
			break;
		// The ProfileStat block sits before profileID, so it must be consumed to keep the stream
		// aligned.
		case 2: // older format also stored a ProfileStat, which is read and discarded
      {
        new ProfileStat().readExternal(in);
      }
      break;
		default:
			throw new UnsupportedVersion(version);
		}
		
		setProfileID(in.readUTF("profileID"));

		// Any existing outputs are replaced, not merged.
		runnableOutputs.removeAllElements();
		int size = in.readInt("runnableOutputsSize");
		for (int i=0; i<size; i++)
		{
			SimRunnableOutput output = SimRunnableOutput.readFrom(in);
			runnableOutputs.add(output);
		}
	}
		
	@Override
	public synchronized void writeExternal(SerializationOutput out)
		throws IOException
	{
		// Always writes the version 3 layout; the field order must match readExternal.
		out.writeIntVersion(version);
		
		out.writeUTF(getProfileID(), "profileID");
		
		out.writeInt(runnableOutputs.size(), "runnableOutputsSize");
    for (int i = 0; i < runnableOutputs.size(); i++)
    {
    	SimRunnableOutput runnableOutput = (SimRunnableOutput)runnableOutputs.elementAt(i);
			runnableOutput.writeOn(out);
		}
	}
	
	public static ProfileOutput readFrom(SerializationInput in)
		throws IOException, ClassNotFoundException
	{
		ProfileOutput output = null;
    
    in.startClass();
		String className = in.readClassName();
		
		try
		{
			// Needs a public no-arg constructor and allows subclasses to be restored. Any failure
			// surfaces as an IOException carrying only the message.
			output = (ProfileOutput)Class.forName(className).newInstance();
		}
		catch(Exception e)
		{
			throw new IOException(e.getMessage());
		}
		
		output.readExternal(in);
    in.endClass();
	
		return output;
	}
		
	public void writeOn(SerializationOutput out)
		throws IOException
	{
    out.startClass(this);
		// The class name precedes the fields so readFrom can instantiate the right class.
		out.writeClassName();
    writeExternal(out);
    out.endClass();
	}

	// XML output format --------------------------------------------------
	@Override
	public synchronized void toXML(PrintStream out, String offset)
	{
		String NL_PO_OPEN = "<ProfileOutput id='";
		String NL_PO_CLOSE = "</ProfileOutput>";

		out.println(offset + NL_PO_OPEN + getProfileID() + "'>");
			
		Enumeration<SimRunnableOutput> enumr = runnableOutputs.elements();
		while (enumr.hasMoreElements())
		{
			SimRunnableOutput runnableOutput = enumr.nextElement();
			// Outputs that are not XMLOutputProviders are left out of the XML; children are
			// indented one extra tab.
			if (runnableOutput instanceof XMLOutputProvider)
			{
				((XMLOutputProvider)runnableOutput).toXML(out, offset + "\t");
			}
		}
	
		out.println(offset + NL_PO_CLOSE);
	}
	
}
