package com.ellelia.simulator.api.output;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Map;

/**
 * One transaction or invocation result. Start and completion time can each be derived from the
 * other when the stored value is 0, and read/write use a versioned layout where each version adds
 * fields on top of the older ones.
 */
public class SingleOutput
{
   //-----------------------------------------------------------------------------
   // Public Data
   //-----------------------------------------------------------------------------

   public static final short HIT_LOWER       = 0;
   public static final short HIT_SUCCESS     = SingleOutput.HIT_LOWER;
   public static final short HIT_FAILURE     = HIT_SUCCESS + 1;
   public static final short HIT_UNVERIFIED  = HIT_FAILURE + 1;
   /**
    * HIT_UPPER must stay equal to the last state, because setState rejects anything above it. A
    * state added after HIT_UNVERIFIED needs HIT_UPPER moved too.
    */
   public static final short HIT_UPPER       = SingleOutput.HIT_UNVERIFIED;  

   /**
    * Marks vuId and rowId as unset. write_3 also uses it to decide whether those two fields go
    * into the stream.
    */
   public static final int  ID_NONE         = -1;
   
   //-----------------------------------------------------------------------------
   // Protected Data
   //-----------------------------------------------------------------------------

   protected int   id;
   /**
    * Defaults to 0, which is HIT_SUCCESS.
    */
   protected short state;

   /**
    * 0 means unset; getStartTime then derives the value from completionTime and exeTime.
    */
   protected int startTime;
   
   /**
    * The completion time of a transaction. When the start time is 0, the
    * start time is derived as completionTime - exeTime.
    * 
    * @see #getStartTime()
    * @see #getCompletionTime()
    */
   protected int completionTime;

   /**
    * The execution time of a transaction.
    * completionTime - startTime = transaction execution time.
    * @see #getStartTime()
    * @see #getCompletionTime()
    * @see #getInterInvocationTime()
    */
   protected int exeTime;
   
   /**
    * VU id number that created this output,
    * default value is -1 until it is set otherwise.
    */
   protected int vuId  = ID_NONE;
   
   /**
    * The place in the test results that this value occupies.
    * Its default value is -1 until it is set otherwise.
    */
   protected int rowId = ID_NONE;
   
   /**
    * Transient fields
    */

   protected transient int interInvocationTime = 0;
   
   /**
    * The instance this output represents.  That is, if the output passes or fails,
    * it passes or fails during this instance.
    */
   protected transient short instanceID = -1;
   
   /**
    * This is the profileID that generated this output spec.
    */
   protected transient short profileID = -1;

   /**
    * The transient fields are not handled by read/write, so after read they keep their defaults
    * (hitOutput stays null).
    */
   protected transient SimRunnableOutput hitOutput;
   //-----------------------------------------------------------------------------
   // Standard SerializationOutput/SerializationInput Framework
   //-----------------------------------------------------------------------------

   private       static final int version = 4;

   /**
    * The version associated with this object.
    *
    * @return The version associated with this object.
    *
    * @see SerializationOutput
    * @see SerializationInput
    */

   public int getVersion() { return SingleOutput.version; }

   /**
    * Override this method and return a brand new instance.
    */

   public SingleOutput newInstance() { return new SingleOutput(); }

   //-----------------------------------------------------------------------------
   // Public Methods
   //-----------------------------------------------------------------------------

   /**
    * @param value The transaction's/invocation's id.
    */
   
   public void setID ( int value ) { id = value; }

   /**
    * @return The transaction's/invocation's id.
    */

   public int getID ()  { return id; }

   /*
    * @param state The transaction's/invocation's state
    */
   public void setState(short state)
   {
      // Values outside HIT_LOWER..HIT_UPPER are ignored, and the previous state is kept.
      if (state >= HIT_LOWER && state <= HIT_UPPER)
      {
    	  this.state = state;
      }
   }
   
   /*
    * @return The transaction's/invocation's state.
    */
   
   public short getState()
   {
      return state;
   }
   
   /**
    * @param value Start time of the transaction. Default value is 0; if it
    * equals the default then {@link #getStartTime()} will return (completionTime - exeTime). 
    */
   public void setStartTime(int value)
   {
      startTime = value;
   }
   
   /**
    * This value should be used to retrieve Response Window start time.
    * 
    * @see #setStartTime(int)
    */
   public int getStartTime()
   {
	   // A stored 0 is treated as unset. For example, completion 500 and exe 120 give 380, so a
	   // real start time of 0 cannot be told apart from unset.
	   return (startTime == 0) ? completionTime - exeTime : startTime;
   }


   /**
    * @param value The execution time of the transaction.
    */
  
   public void setExeTime(int value)
   {
      exeTime = value;
   }

   /**
    * @return The execution time of the transaction.
    */

   public int getExeTime()
   {
      return exeTime;
   }
   
   /**
    * Setter for {@link #completionTime}.
    * 
    * @param value the completion time value
    * 
    * @see #completionTime
    * @see #startTime
    */
   public void setCompletionTime(int value)
   {
	   this.completionTime = value;
   }

   /**
    * The completion time of a transaction. Analogous to {@link #getStartTime()}
    * but provided for convenience. 
    * <p>
    * If the stored completion time is 0, it is computed as startTime + exeTime.
    * 
    * @return The completion time of a transaction.
    * 
    * @see #getStartTime()
    * @see #getInterInvocationTime()
    */
   public int getCompletionTime()
   {
	   // This mirrors getStartTime. For example, start 380 and exe 120 give 500 when
	   // completionTime is 0.
	   return (this.completionTime == 0) ? 
			   this.startTime + this.exeTime :
				   this.completionTime;
   }

   
   /**
    * @return Time between end of last with start of current invocation.
    */
   public int getInterInvocationTime()
   {
      return interInvocationTime;
   }

   public void setInterInvocationTime(int value)
   {
      interInvocationTime = value;
   }

   public void setHitOutput ( SimRunnableOutput hitOutput )
   {
      this.hitOutput = hitOutput;
   }

   public SimRunnableOutput getHitOutput()
   {
      return hitOutput;
   }

   /**
    * The instance this output represents.  That is, if the output passes or fails,
    * it passes or fails during this instance.
    */
   public short getInstanceID()
   {
      return instanceID;
   }
   
   /**
    * The instance this output represents.  That is, if the output passes or fails,
    * it passes or fails during this instance.
    */
   public void setInstanceID(short id)
   {
      instanceID = id;
   }

   /**
    * This is the profileID that generated this output spec.
    */
   public short getProfileID()
   {
      return profileID;
   }
   
   /**
    * This is the profileID that generated this output spec.
    */
   public void setProfileID(short id)
   {
      profileID = id;
   }
   
   
   /**
    * Set the VU id of this output's producer
    * @param vuId
    */
   public void setVuId(int vuId)
   {
	   this.vuId = vuId;
   }
   
   /**
    * @return The VU id of this output's producer
    */
   public int getVuId()
   {
	   return this.vuId;
   }
   
   /**
    * Set the position (in results setup) that this output 
    * should be placed in.
    * @param rowId
    */
   public void setRowId(int rowId)
   {
	   this.rowId = rowId;
   }
   
   /**
    * @return The position (in results setup) that this output 
    * should be placed in.
    */
   public int getRowId()
   {
	   return this.rowId;
   }
   
   /**
    * Compares the passed SimRunnableOutput to an outputs's data that was
    * potentionally created by it
    * @param out - SimRunnableOutput to be compared to
    * @return true if this output data was likely created by passed output
    */
   public boolean matchOutput ( SimRunnableOutput out )
   {
	   // This compares the raw startTime field, not getStartTime(), so a start time that is only
	   // derived from completionTime will not match.
	   if ((out.getVuId() == this.vuId) && 
		   (out.getNumericID() == this.id) &&
		   (out.getRelativeStartTime() == this.startTime) &&
		   (out.getExecTime().getAverage() == this.exeTime))
			   return true;
	 
	   return false;
   }


   /**
    * @see SerializationOutput
    * @see SerializationInput
    */
   
   public void read ( SerializationInput in, int version )
   throws IOException, UnsupportedVersion
   {
      // The cases fall through on purpose. Version 4 reads the parts for 4, 3 and 2 in that order,
      // then read_1. This order must mirror write exactly.
      switch (version)
      {
      case 1 : break;
      case 4 : read_4(in, version);
      case 3 : read_3(in, version);
      case 2 : read_2(in, version);
         break;
      default:
         throw new UnsupportedVersion ( version );
      }
      
      // The base fields come last for every version, including version 1.
      read_1(in, version);
   }

   public void write ( SerializationOutput out, int version )
   throws IOException, UnsupportedVersion
   {
      // The fall-through order must stay identical to read, or the fields are read back shifted.
      switch (version)
      {
      case 1 : break;
      case 4 : write_4(out);
      case 3 : write_3(out);
      case 2 : write_2(out);
         break;
      default:
         throw new UnsupportedVersion ( version );
      }
      
      write_1(out);
   }
   
   protected void read_1 ( SerializationInput in, int version )
   throws IOException
   {
      id = in.readInt ( "id" );

      // Version 1 stored a success flag instead of a state, so it maps to HIT_SUCCESS or
      // HIT_FAILURE.
      if ( version == 1 )
      {
         boolean success = in.readBoolean ( "success" );
      
         state = SingleOutput.HIT_SUCCESS;
         if ( success == false )
            state = SingleOutput.HIT_FAILURE;
      }

      // For version 4, read_4 has already set completionTime, and this branch does not touch it.
      if ( version <= 3 )
      {
         // Older versions store the completion time as a negative start time
         int time = in.readInt ( "startTime" );
      
         // For example, a stored -500 becomes completionTime 500 and leaves startTime at 0, so
         // getStartTime derives it.
         if ( time < 0 )
            completionTime = -time;
         else startTime = time;
      }
      else
         startTime = in.readInt ( "startTime" );

      exeTime   = in.readInt ( "exeTime" );
   }

   protected void write_1 ( SerializationOutput out )
   throws IOException
   {
      out.writeInt ( id,        "id" );
      out.writeInt ( startTime, "startTime" );
      out.writeInt ( exeTime,   "exeTime" );
   }
   
   protected void write_2 ( SerializationOutput out )
   throws IOException
   {
      out.writeShort ( state, "state" );
   }
   
   protected void read_2 ( SerializationInput in, int version  )
   throws IOException
   {
      state = in.readShort ( "state" );
   }
   
   protected void read_3 ( SerializationInput in, int version )
   throws IOException
   {
	    // This reads the flag written by write_3. When it is false, vuId and rowId keep ID_NONE.
	    if (in.readBoolean("write") )
	    {
	      vuId = in.readInt("vuId");
	      rowId = in.readInt("rowId");
	    }
   }
   protected void write_3 (SerializationOutput out)
   throws IOException
   {
	   // rowId is written only together with vuId, so a rowId set while vuId is ID_NONE is not
	   // persisted.
	   if ( vuId != ID_NONE)
	   {
	      out.writeBoolean(true, "write");
	      out.writeInt(vuId, "vuId");
	      out.writeInt(rowId, "rowId");
	   }
	   else
	      out.writeBoolean(false, "write");
   }
   
   protected void write_4 (SerializationOutput out)
    throws IOException
   {
	   out.writeInt(completionTime, "completionTime");
   }
   
   protected void read_4 (SerializationInput in, int version)
   throws IOException
   {
	   completionTime = in.readInt("completionTime");
   }
   
   /**
    * The base output contributes no CSV columns or values.
    */
   public String getCSVHeaders ()
   {
      return "";
   }

   public String getCSVValues (Map executionTable)
   {
      return "";
   }
}
