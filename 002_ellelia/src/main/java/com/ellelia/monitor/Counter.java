/*
 * Models one named counter of a monitor, with an ID and title that are persisted and a numeric
 * state and parent branch that live only in memory. writeOn and readFrom wrap writeExternal's
 * fields in a class marker and class name, so readFrom can rebuild the exact subclass by
 * reflection before reading the fields.
 */
package com.ellelia.monitor;

import com.ellelia.monitor.deployable.api.state.ChannelStates;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class Counter implements ChannelStates, RelocatableBranch, ParasoftExternalizable
{
   private static final int version = 1;

   protected String id;
   protected String title;
   /**
    * Starts at 1, and isAvailable reports true only for 2. writeExternal never writes the state,
    * so a counter restored by readFrom is back at 1.
    */
   protected int state = 1;
   protected Branch parentBranch;

   public String getID()
   {
      return id;
   }

   public void setID(String id)
   {
      this.id = id;
   }

   public String getTitle()
   {
      return title;
   }

   public void setTitle(String title)
   {
      this.title = title;
   }

   public void setState(int state)
   {
      this.state = state;
   }

   public int getState()
   {
      return this.state;
   }

   public boolean isAvailable()
   {
      if (getState() == 2)
         return true;
      return false;
   }

   public void setParentBranch(Branch branch)
   {
      this.parentBranch = branch;
   }

   public Branch getParentBranch()
   {
      return this.parentBranch;
   }

   public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
   {
      // Only version 1 is accepted; any other version throws UnsupportedVersion before id or title
      // is read.
      int version = in.readIntVersion();
      switch (version)
      {
         case 1:
            break;
         default:
            throw new UnsupportedVersion(version);
      }
      id = in.readUTF("id");
      title = in.readUTF("title");
   }

   public synchronized void writeExternal(SerializationOutput out) throws IOException
   {
      out.writeIntVersion(version);
      out.writeUTF(id, "id");
      out.writeUTF(title, "title");
   }

   public static Counter readFrom(SerializationInput in, Branch branch) throws IOException, ClassNotFoundException
   {
      Counter counter = null;
      in.startClass();
      String className = in.readClassName();
      try
      {
         // The named class needs a public no-argument constructor and must be a Counter; any
         // reflection or cast failure becomes an IOException carrying only the original message.
         Class cl = Class.forName(className);
         counter = (Counter)cl.newInstance();
      }
      catch (Exception e)
      {
         throw new IOException(e.getMessage());
      }
      // The parent is set before readExternal runs, so the branch is already in place while the
      // fields are read.
      counter.setParentBranch(branch);
      counter.readExternal(in);
      in.endClass();
      return counter;
   }

   public void writeOn(SerializationOutput out) throws IOException
   {
      out.startClass(this);
      out.writeClassName();
      writeExternal(out);
      out.endClass();
   }
}
