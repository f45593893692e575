package com.ellelia.monitor.deployable.api;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Channel selection determines which monitor channels data will be recorded for.
 * Channels may use extra resources so selecting a subset of the available channels
 * can optimize your monitoring.
 *
 * @see DeployableMonitor
 * @see ChannelProvider
 */
public final class ChannelSelection implements ParasoftExternalizable
{
    /**
     * Written by writeExternal. readExternal still accepts version 1, which stored an explicit
     * count followed by one UTF entry per id.
     */
    private static final int VERSION = 2;

    private Vector<String> selection;

    public ChannelSelection ()
    {
        this.selection = new Vector<String>();
    }    

    /**
     * Clears the selection.
     */
    public void clear (){
        this.selection.removeAllElements();
    }

    /**
     * Adds a channel to the selection by its id.
     *
     * @param channelId Channel to add.
     */
    public void selectChannel (String channelId){
        // Keeps ids unique, so getSelectionCount counts distinct ids and a single remove in
        // unselectChannel fully unselects an id.
        if (!this.selection.contains(channelId)){
            this.selection.add(channelId);
        }
    }

    /**
     * Removes a channel from the selection by its id.
     * 
     * @param channelId Channel to remove.
     */
    public void unselectChannel (String channelId){
        this.selection.remove(channelId);
    }

    /**
     * Determines if a channel is selected by its id.
     * To determine overall channel provider selection simply
     * check the provider's children's selection.
     *
     * @param channelId Channel to check for selection.
     *
     * @return true if channelId is selected; false otherwise.
     */
    public boolean isChannelSelected (String channelId){
        return this.selection.contains(channelId);
    }
    
    public int getSelectionCount() {
    	return this.selection.size();
    }
    
    /**
     * Iterates the live vector. Changing the selection while iterating makes the iterator throw
     * ConcurrentModificationException.
     */
    public Iterator<String> getSelectedChannelds() {
    	return this.selection.iterator();    	
    }

    public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
      int version = in.readIntVersion();

      // Reading replaces the current selection rather than merging into it.
      selection.removeAllElements();

      switch (version)
      {
      case 1:
        {
          int size = in.readInt("selectionSize"); //$NON-NLS-1$
          for (int i = 0; i < size; i++)
          {
            selection.add(in.readUTF("selection")); //$NON-NLS-1$
          }
        }
        break;
      case 2:
        in.readUTF("selection", selection);
        break;
      default:
        // The selection has already been emptied when an unknown version is rejected.
        throw new UnsupportedVersion(version);
      }
    }

    public synchronized void writeExternal(SerializationOutput out) throws IOException
    {
      out.writeIntVersion(VERSION);
      out.writeUTF(selection, "selection");
    }

    /**
     * Load an serialized streamed ChannelSelection.
     *
     * @param in SerializationInput stream.
     *
     * @return Loaded ChannelSelection.
     *
     * @throws IOException if the version of this class does not match the contents.
     * @throws ClassNotFoundException
     */
    public static ChannelSelection readFrom(SerializationInput in) throws IOException, ClassNotFoundException
    {
      ChannelSelection cs = null;
      in.startClass();
      String className = in.readClassName();
      try
      {
        // Instantiates the class named in the stream, so it needs an accessible no-argument
        // constructor. Any failure is rethrown as an IOException carrying only the message.
        cs = (ChannelSelection) Class.forName(className).newInstance();
      }
      catch (Exception e)
      {
        throw new IOException(e.getMessage());
      }
      cs.readExternal(in);
      in.endClass();

      return cs;
    }

    public void writeOn(SerializationOutput out) throws IOException
    {
      out.startClass(this);
      out.writeClassName();
      this.writeExternal(out);
      out.endClass();
    }
  
}
