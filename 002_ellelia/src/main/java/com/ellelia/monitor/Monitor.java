/*
 * Base for a host-bound monitor that owns a list of counters, tracks a numeric availability state
 * and notifies Observable observers when the host or state changes. Subclasses supply collect and
 * getView, and this class gives them counter lookup, unique counter titles, zero-valued output and
 * state text. writeOn/readFrom write a class name first so the concrete subclass can be rebuilt,
 * then the counters, then the host. State and state details are not persisted.
 */
package com.ellelia.monitor;

import com.ellelia.monitor.deployable.api.state.MonitorStates;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.view.MonitorView;
import com.ellelia.util.Branch;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UniqueNameProvider;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

public abstract class Monitor extends Observable implements MonitorStates, ParasoftExternalizable, RelocatableBranch
{
   /**
    * Version 1 streams carry only the host, while version 2 streams carry the counter list before
    * it.
    */
   private static final int version = 2;

   private static final String NL_EMPTY_STRING = "";
   private static final String NL_DASH = " - ";

   /**
    * Separator used when making counter titles unique
    */
   private static final String NL_COUNTER_TITLE_SEPARATOR = "_"; //$NON-NLS-1$

   private static final String STR_ALL_PARAMS_OK =
      com.ellelia.monitor.MonitorConstants.get("all.parameters.ok");
   private static final String STR_SOME_PARAMS_ETC = com.ellelia.monitor.MonitorConstants.get("some.parameters.are.either.etc");
   private static final String STR_MONITOR_UNAVAILABLE = com.ellelia.monitor.MonitorConstants.get("monitor.unavailable");
   private static final String STR_MONITOR_UNAVAILABLE_TIMEOUT = com.ellelia.monitor.MonitorConstants.get("monitor.unavailable.resp.timeout");
   private static final String STR_NO_PARAMS_SPECIFIED = com.ellelia.monitor.MonitorConstants.get("no.params.specified");
   private static final String STR_MONITOR_STATE_UNKNOWN = com.ellelia.monitor.MonitorConstants.get("monitor.state.unknown");

   public static final int CMD_STATE_CHANGED = 1;

   protected String host;
   protected Vector<Counter> counters = new Vector<Counter>();

   protected NamedObjectProvider nameProvider;

   /**
    * setHost resets the state to 0. getStateAsString has texts for 1 to 5 and shows anything else,
    * 0 included, as unknown, while isAvailable accepts only 1 and 2.
    */
   protected int state = 0;
   protected String stateDetails;
   protected Branch parentBranch;

   public String getHost()
   {
      return host;
   }

   public void setHost(String host)
   {
      // A null or unchanged host is ignored without notifying. A real change resets state to 0 and
      // notifies observers with no argument, unlike setState.
      if (host != null && !host.equals(this.host))
      {
         this.host = host;
         this.state = 0;

         setChanged();
         notifyObservers();
      }
   }

   public Iterator<Counter> getCounters()
   {
      return counters.iterator();
   }

   public Counter getCounter(String id)
   {
   	// Returns the first counter whose ID matches; every stored counter needs a non-null ID here,
   	// since getID() is dereferenced.
   	for (Counter c : counters)
   	{
         if (c.getID().equals(id))
            return c;
      }
      return null;
   }

   public Counter getCounter(String id, String title)
   {
   	for (Counter c : counters)
   	{
         // Both ID and title must match, and the first hit is returned; each stored counter needs
         // a non-null ID and title here.
         if (c.getID().equals(id) && c.getTitle().equals(title))
            return c;
      }
      return null;
   }

   public void addCounter(Counter c)
   {
      // No duplicate check is made, so an ID can appear twice, and the lookups and removeCounter
      // then act on the first one.
      c.setParentBranch(this);
      counters.add(c);
   }

   public boolean removeCounter(String counterID)
   {
      boolean result = false;
      // Removes only the first counter with the given ID and reports whether one was found.
      for (Iterator<Counter> iter = counters.iterator(); iter.hasNext();)
      {
      	Counter c = iter.next();
         if (c.getID().equals(counterID))
         {
            iter.remove();
            result = true;
            break;
         }
      }
      return result;
   }

   public void removeAllCounters()
   {
      counters.removeAllElements();
   }

   public void setNamedObjectProvider(NamedObjectProvider provider)
   {
      this.nameProvider = provider;
   }
   
   public NamedObjectProvider getNamedObjectProvider()
   {
      return this.nameProvider;
   }
   
   public boolean isAvailable()
   {
      if (getState() == 1 || getState() == 2)
         return true;
      return false;
   }

   public int getState()
   {
      return state;
   }

   public void setState(int state, String details)
   {
      this.state = state;
      this.stateDetails = details;

      setChanged();
      // The Integer argument lets observers tell a state change from the argument-less
      // notification that setHost sends.
      notifyObservers(new Integer(CMD_STATE_CHANGED));
   }

   /**
    * Returns unique Counter title, compared against the titles of all
    * Counters of this Monitor.
    *
    * @param desiredTitle Desired title of the Counter.
    * @return Unique for this Monitor instance title of Counter.
    */
   public String getUniqueCounterTitle(String desiredTitle)
   {
      // provide internal storage for all counters titles
      Vector<String> counterTitles = new Vector<String>();
      for (Counter c : counters)
      {
      	counterTitles.add(c.getTitle());
      }

      // Titles are gathered from every current counter, and UniqueNameProvider derives the result
      // from the desired title and these titles using the '_' separator.
      String title =
         UniqueNameProvider.getUniqueName(desiredTitle, counterTitles, NL_COUNTER_TITLE_SEPARATOR, false);
      return title;
   }


   public String getStateDetails()
   {
      return stateDetails;
   }

   public String getStateAsString()
   {
      String stateStr = NL_EMPTY_STRING;
      switch (state)
      {
         case 1:
            stateStr = STR_ALL_PARAMS_OK;
            break;
         case 2:
            stateStr = STR_SOME_PARAMS_ETC;
            break;
         case 3:
            stateStr = STR_MONITOR_UNAVAILABLE;
            // Only state 3 appends details, as ' - ' followed by the text; details stored with
            // other states are never shown here.
            if (stateDetails != null)
               stateStr += NL_DASH + stateDetails;
            break;
         case 4:
            stateStr = STR_MONITOR_UNAVAILABLE_TIMEOUT;
            break;
         case 5:
            stateStr = STR_NO_PARAMS_SPECIFIED;
            break;
         default:
            stateStr = STR_MONITOR_STATE_UNKNOWN;
            break;
      }
      return stateStr;
   }

   public abstract MonitorOutput collect();

   public MonitorOutput getEmptyOutput()
   {
      MonitorOutput output = new MonitorOutput();
      for (Iterator iter = counters.iterator(); iter.hasNext();)
      {
         Counter counter = (Counter)iter.next();
         // Adds one zero-valued CounterValue per counter, carrying that counter's ID and title, in
         // counter-list order.
         CounterValue value = new CounterValue(0.0);
         value.setID(counter.getID());
         value.setTitle(counter.getTitle());
         output.addValue(value);
      }
      return output;
   }

   public abstract MonitorView getView();

   public String toString()
   {
      return host;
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
      int version = in.readIntVersion();
      switch (version)
      {
         case 1:
            break;
         
         // Version 2 replaces any current counters with those read, each parented to this monitor,
         // while version 1 leaves the list as it was. In both cases the host comes last, matching
         // writeExternal's order.
         case 2:
         	counters.removeAllElements();
         	int size = in.readInt("countersSize");
         	for (int i = 0; i < size; i++)
            	counters.add(Counter.readFrom(in, this));
         	break;
         	
         default:
            throw new UnsupportedVersion(version);
      }
      host = in.readUTF("host");
   }

   public synchronized void writeExternal(SerializationOutput out) throws IOException
   {
      out.writeIntVersion(version);
      // The write order of version, count, each counter framed by its own writeOn, and then host
      // must stay in step with readExternal.
      final int size = counters.size();
      out.writeInt(size, "countersSize");
      for (int i = 0; i < size; i++)
      {
      	final Counter counter = counters.elementAt(i);
         counter.writeOn(out);
      }
      out.writeUTF(host, "host");
   }

   public static Monitor readFrom(SerializationInput in, Branch branch) throws IOException, ClassNotFoundException
   {
      Monitor monitor = null;
      in.startClass();
      String className = in.readClassName();
      try
      {
         // The class needs a public no-argument constructor, and failures surface as an
         // IOException with the message only. The parent is set before readExternal fills in the
         // counters and host.
         Class cl = Class.forName(className);
         monitor = (Monitor)cl.newInstance();
      }
      catch (Exception e)
      {
         throw new IOException(e.getMessage());
      }
      monitor.setParentBranch(branch);
      monitor.readExternal(in);
      in.endClass();
      return monitor;
   }

   public void writeOn(SerializationOutput out) throws IOException
   {
      out.startClass(this);
      out.writeClassName();
      writeExternal(out);
      out.endClass();
   }
}
