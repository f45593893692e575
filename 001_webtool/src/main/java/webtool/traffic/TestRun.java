package webtool.traffic;

import com.ellelia.data.ControlKey;
import com.ellelia.gui.ControlFactory;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.tool.TrafficUsable;

/**
 * This class encapsulates all information related to a test run.
 */

public class TestRun implements Branch, Comparable<TestRun>, ControlFactory
{
   ////////////////////////////////////////////////////////////
   //	Constants.
   ////////////////////////////////////////////////////////////

   private static final byte VERSION = 2;

   private final static String NL_DATE_FORMAT = "MM/dd/yyyy hh:mm:ss aaa";

   /**
    * SimpleDateFormat is not thread-safe; this shared instance is only used under its own lock in
    * toString. The pattern gives a 12-hour clock with an AM/PM marker.
    */
   private static final SimpleDateFormat format = new SimpleDateFormat(NL_DATE_FORMAT);


   ////////////////////////////////////////////////////////////
   //	Data Members.
   ////////////////////////////////////////////////////////////

   /**
    * The test's name.
    */
   private String testName;

   /**
    * The timestamp when this traffic has recorded.
    */
   private Date timestamp;
   
   /**
    * The sets in the test run
    */
   private Map<String, List<ControlKey>> _sets = new Hashtable<String, List<ControlKey>>();

   /**
    * The invocations sequences that represent the test.
    */
   private Map<ControlKey, Sequence> sequences;

   /**
    * The last selected key managed through the session control.
    */
   private transient ControlKey selectedKey = ControlKey.SINGLE_CONTROL_KEY;

   /**
    * The parent branch of this test run.
    */
   private transient Branch parentBranch;


   ////////////////////////////////////////////////////////////////
   //	Constructors.
   ////////////////////////////////////////////////////////////////

   /**
    * Constructor for serialization.
    */
   public TestRun() {
   }

   /**
    * Create a new TestRun with the given name and parent.
    */
   public TestRun(String testName, Branch parent) {
      this.testName = testName;
      parentBranch = parent;
      sequences = new TreeMap<ControlKey, Sequence>();
   }

   /**
    * Adds sequence to the internal sequence map.  This method will also set the parent of the
    * sequence passed.
    *
    * @param s the sequence to add
    */
   private void addSequence(Sequence s) {
      // The map key is the sequence's own key, so a sequence with an equal key replaces the
      // earlier one.
      s.setParentBranch(this);
      sequences.put(s.getSeqKey(), s);
   }


   ////////////////////////////////////////////////////////////////
   //	Accessors.
   ////////////////////////////////////////////////////////////////

   /**
    * Add a new Invocation to this recording session, and set
    * the last selected session key to the newly added entry's key.
    */
   public void addInvocation(TrafficUsable usable, TrafficViewer viewer, BatchContext batchContext)
   {
      try {
         Invocation invocation = new Invocation(usable, viewer);
         // batchContext must be non-null here. Any failure is logged and swallowed, so the
         // invocation is simply not added.
         ControlKey ck = batchContext.createControlKey();
         addInvocation(ck, invocation, batchContext);
      }
      catch(Exception e) {
         AppLogger.logException(e);
      }
   }

   /**
    * Add a new Invocation to this recording session, and set
    * the last selected session key to the newly added entry's key.
    */
   public void addInvocation(ControlKey key, Invocation inv) {
      addInvocation(key, inv, null);
   }
   
   /**
    * Add a new Invocation to this recording session, and set
    * the last selected session key to the newly added entry's key.
    */
   public void addInvocation(ControlKey key, Invocation inv, BatchContext bc) {
     
     // add to the sets
     if (bc != null) {
       // Keys are grouped only under a set name with content; a key is appended on every add, so
       // repeats are kept in order.
       String setName = bc.getCurrentSetName();
       if (StringUtil.hasContent(setName)) {
         if (!_sets.containsKey(setName)) {
           _sets.put(setName, new Vector<ControlKey>());
         }
         List<ControlKey> keys = _sets.get(setName);
         if (keys != null) {
           keys.add(key);
         }
       }
     }
     
      // One sequence per control key, created on first use; later invocations with an equal key
      // join it.
      if (!sequences.containsKey(key)) {
         addSequence(new Sequence(key));
      }
      sequences.get(key).addInvocation(inv);
      // Every add moves the selection to the key just used.
      setLastSelectedKey(key);
   }

   /**
    * Get the last invocation key selected in this test run.
    */
   public ControlKey getLastSelectedKey() {
      return selectedKey;
   }

   /**
    * Set this test's name.
    */
   public void setTestName(String name) {
      testName = name;
   }
   
   /**
    * Set the last invocation key selected in this test run.
    */
   public void setLastSelectedKey(ControlKey key) {
      selectedKey = key;
   }

   /**
    * Get all the invocation's keys in this test run.
    */
   public ControlKey[] getControlKeys() {
      ControlKey[] keys = new ControlKey[sequences.size()];
      // Keys come back in the TreeMap's ControlKey order.
      return sequences.keySet().toArray(keys);
   }
   
   /**
    * Get the sequence for the given control key.
    */
   public Sequence getSequence(ControlKey key) {
      return sequences.get(key);
   }

   /**
    * Set the time stamp for this test run.
    */
   public void setTimeStamp(Date requestTime) {
      timestamp = requestTime;
   }

   /**
    * Create a control to display information about this session.
    */
   public Component createControl()
   {
      return new TestRunControl(this);
   }

   /**
    * Return a representation of this test run.
    */
   public String toString()
   {
      StringBuilder sb = new StringBuilder();

      if(timestamp != null) {
         String timestampStr;
         // Locked because the formatter is shared by all instances.
         synchronized(format) {
            timestampStr = format.format(timestamp);
         }
         sb.append(timestampStr);
         sb.append(" - ");
      }

      sb.append(testName);

      // With no sequences the whole text is wrapped in the localized "could.not.invoke.compound"
      // message.
      if (sequences.size()==0) {
         String s = WebtoolConstants.get("could.not.invoke.compound", sb.toString());
         sb = new StringBuilder(s);
      }

      return sb.toString();
   }

   @Override
   public int hashCode() {
      // Derived from the timestamp only, matching equals; a run's timestamp must not be changed
      // while it sits in a hash-based collection.
      return timestamp == null ? 0 : timestamp.hashCode();
   }

   public int compareTo(TestRun other) {
      // Runs without a timestamp sort before runs with one; two runs without a timestamp
      // compare as 0.
      if(timestamp == null) {
         return other.timestamp == null ? 0 : -1;
      }
      else if(other.timestamp == null) {
         return 1;
      }
      else {
         return timestamp.compareTo(other.timestamp);
      }
   }

   public boolean equals(Object obj) {
      // Equality follows compareTo: equal when both timestamps compare equal or both are missing;
      // name and sequences are ignored.
      if(obj instanceof TestRun && compareTo((TestRun)obj) == 0) {
         return true;
      }
      return false;
   }


   ////////////////////////////////////////////////////////////////
   //	Java object serialization methods.
   ////////////////////////////////////////////////////////////////

   /**
    * Read a <tt>TestRun</tt> from the specified serialization input
    * stream.
    *
    * @param   in the serialization input to read from.
    * @param   viewer parent viewer of this class
    */
   public static TestRun readFrom(SerializationInput in, TrafficViewer viewer)
         throws IOException, ClassNotFoundException
   {
      in.startClass();
      int version = in.readByteVersion();
      // The header version is always written as 1 by writeOn; the format version is read
      // separately in readExternal and may be 1 or 2.
      if(version != 1) {
         throw new UnsupportedVersion(version);
      }
      String name = in.readClassName();
      TestRun obj;
      try {
         Class<?> cls = Class.forName(name);
         // The object is created from the class name in the stream so subclasses round-trip; the
         // class needs an accessible no-argument constructor.
         obj = (TestRun) cls.newInstance();
      }
      catch(InstantiationException e) {
         throw new IOException(e.getMessage());
      }
      catch(IllegalAccessException e) {
         throw new IOException(e.getMessage());
      }
      // The viewer becomes the parent before readExternal, so it is in place while the sequences
      // are read.
      obj.parentBranch = viewer;
      obj.readExternal(in);
      in.endClass();
      return obj;
   }

   /**
    * Write this object on the specified serialization output stream.
    *
    * @param   out the serialization output to write on.
    */
   public void writeOn(SerializationOutput out)
         throws IOException
   {
      out.startClass(this);
      out.writeByteVersion(1);
      out.writeClassName();
      writeExternal(out);
      out.endClass();
   }

   /**
    * Write this object on the specified serialization output stream.
    *
    * @param   out the serialization output to write on.
    */
   protected void writeExternal(SerializationOutput out)
         throws IOException
   {
      out.writeByteVersion(VERSION);

      // Written in key order: the count, each sequence, then name and timestamp. Version 2 of
      // readExternal reads them back in exactly this order.
      Object[] entries = sequences.values().toArray();
      out.writeInt(entries.length, "sequencesSize");
      for (int i = 0; i < entries.length; i++) {
         Sequence seq = (Sequence) entries[i];
         seq.writeOn(out);
      }
      out.writeUTF(testName, "testName");

      // A presence flag precedes the timestamp so a missing one reads back as null.
      if (timestamp == null) {
         out.writeBoolean(false, "writeTimestamp");
      }
      else {
         out.writeBoolean(true, "writeTimestamp");
         out.writeLong(timestamp.getTime(), "timestamp");
      }
   }

   /**
    * Read the persistent state of this object from the specified
    * serialization input stream.
    *
    * @param   in the serialization input to read from.
    */
   protected void readExternal(SerializationInput in)
         throws IOException, ClassNotFoundException
   {
      byte version = in.readByteVersion();
      if(!(version >= 1 && version <= 2)) {
         throw new UnsupportedVersion(version);
      }

      switch (version) {

         case 1: {
            // sequences follow the test name and timestamp, read below
            break;
         }
         case 2: {

            sequences = new TreeMap<ControlKey, Sequence>();

            int size = in.readInt("sequencesSize");
            for (int i = 0; i < size; i++) {
               Sequence seq = Sequence.readFrom(in, this);
               // After the loop, the last sequence read is the selected key.
               setLastSelectedKey(seq.getSeqKey());
               addSequence(seq);
            }
            break;
         }
      }

      testName = in.readUTF("testName");
      if (in.readBoolean("writeTimestamp")) {
         timestamp = new Date(in.readLong("timestamp"));
      }

      // Version 1 stored an extra level of indirection after the test name
      // and timestamp.  Its entries are read past and not kept.
      if (version < 2) {
         int size = in.readInt("sequencesSize");
         // Version 1 runs come back with an empty sequence map.
         sequences = new TreeMap<ControlKey, Sequence>();
         for (int i = 0; i < size; i++) {
            Invocation.readFrom(in, this);
         }
      }
   }

   Date getTimestamp()
   {
      return timestamp;
   }

   /**
    * Obtain the parent branch of this test run.
    */
   public Branch getParentBranch()
   {
      return parentBranch;
   }
   
   /**
    * Obtains the sets in the test run.
    * @return the set of set names to keys mappings
    */
   public Set<Map.Entry<String, List<ControlKey>>> getSets()
   {
     // Returns the live entry view of the sets map, not a copy; changes through it reach this run.
     return _sets.entrySet();
   }
}
