package webtool.traffic;

import com.ellelia.data.ControlKey;
import com.ellelia.gui.ControlFactory;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.TreeMap;

/**
 * A sequence of requests in a recorded traffic.
 */

public class Sequence implements ControlFactory, RelocatableBranch
{
   ////////////////////////////////////////////////////////////
   //	Constants.
   ////////////////////////////////////////////////////////////

   private static final byte VERSION = 1;


   ////////////////////////////////////////////////////////////
   //	Variables.
   ////////////////////////////////////////////////////////////

   /**
    * Holds the single requests in this sequence.
    */
   private TreeMap<InvocationKey, Object> invocations = new TreeMap<InvocationKey, Object>();

   /**
    * The key of this sequence.
    */
   private ControlKey seqKey;

   /**
    * The last selected invocation in the sequence list pane.
    */
   private transient InvocationKey selectedInvKey;

   /**
    * The parent branch of this sequence.
    */
   private transient Branch parentBranch;


   ////////////////////////////////////////////////////////////////
   //	Constructors.
   ////////////////////////////////////////////////////////////////

   /**
    * Constructor for serialization.
    */
   public Sequence() {}

   /**
    * Create a new sequence with the given key.
    */
   public Sequence(ControlKey controlKey)
   {
      this.seqKey = controlKey;
   }


   ////////////////////////////////////////////////////////////////
   //	Accessors.
   ////////////////////////////////////////////////////////////////

   /**
    * Add an invocation to this sequence.
    */
   public void addInvocation(Invocation inv)
   {
      // Sequence numbers are 1-based and follow the current count: with three entries stored, the
      // next invocation gets 4. The number is set before the cache call, so if the cache returns
      // no id the entry is not stored and the next add reuses that number.
      inv.getInvKey().setSeqNum(invocations.keySet().size() + 1);
      // The new key becomes the selection even when the cache returns no id and nothing is stored.
      selectedInvKey = inv.getInvKey();

      Object id = InvocationCache.putInvocation(inv);
      if(id != null) {
         invocations.put(selectedInvKey, id);
      }
   }

   /**
    * Remove the given invocation.
    */
   public void removeInvocation(InvocationKey k)
   {
      // The cache entry is released before the map entry is dropped; an unknown key leaves both
      // untouched.
      Object id = invocations.get(k);
      if(id != null) {
         InvocationCache.removeInvocation(id);
      }
      invocations.remove(k);
   }

   /**
    * Obtains the key of this sequence.
    */
   public ControlKey getSeqKey()
   {
      return seqKey;
   }

   public void setSeqKey(ControlKey controlKey)
   {
      this.seqKey = controlKey;
   }

   /**
    * Obtain the invocation for the given key.
    */
   public Invocation getInvocation(InvocationKey k)
   {
      Invocation ret = null;
      // Returns null both for a key not in this sequence and for an id the cache does not resolve.
      Object id = invocations.get(k);
      if(id != null) {
         ret = InvocationCache.getInvocation(id, this);
      }
      return ret;
   }

   /**
    * Obtain the keys to single requests in this sequence.
    */
   public InvocationKey[] getInvocationKeys()
   {
      // Keys come out in the TreeMap's sorted InvocationKey order, as an array separate from the
      // map.
      return invocations.keySet().toArray(
            new InvocationKey[invocations.size()]
      );

   }

   /**
    * Obtain last selected key.
    */
   public InvocationKey getLastSelectedInvKey()
   {
      return selectedInvKey;
   }

   /**
    * Set last selected key.
    */
   public void setLastSelectedInvKey(InvocationKey k)
   {
      selectedInvKey = k;
   }

   /**
    * Create a control to show this sequence.
    */
   public Component createControl()
   {
      return new SequenceControl(this);
   }


   ////////////////////////////////////////////////////////////////
   //	Java object serialization methods.
   ////////////////////////////////////////////////////////////////

   /**
    * Read a <tt>Sequence</tt> from the specified serialization input
    * stream.
    *
    * @param   in the serialization input to read from.
    * @param   parent parent branch of this class
    */
   public static Sequence readFrom(SerializationInput in, Branch parent)
         throws IOException, ClassNotFoundException
   {
      in.startClass();
      // This header version is separate from the one writeExternal writes; both must be 1 here.
      int version = in.readByteVersion();
      if(version != 1) {
         throw new UnsupportedVersion(version);
      }
      String name = in.readClassName();
      Sequence obj;
      try {
         // The object is created from the class name in the stream so subclasses round-trip; the
         // class needs an accessible no-argument constructor.
         Class<?> cls = Class.forName(name);
         obj = (Sequence) cls.newInstance();
      }
      catch(InstantiationException e) {
         throw new IOException(e.getMessage());
      }
      catch(IllegalAccessException e) {
         throw new IOException(e.getMessage());
      }
      // The parent is set before readExternal so it is already in place while the invocations are
      // read.
      obj.parentBranch = parent;
      obj.readExternal(in);
      in.endClass();
      return obj;
   }

   /**
    * Write this object on the specified serialization output stream.
    *
    * @param   out the serialization output to write on.
    */
   public final void writeOn(SerializationOutput out)
         throws IOException
   {
      out.startClass(this);
      out.writeByteVersion(VERSION);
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
      // seqKey must be set here; the no-argument constructor leaves it null until readExternal or
      // setSeqKey runs.
      seqKey.writeOn(out);

      Object[] entries = invocations.values().toArray(
            new Object[invocations.size()]
      );
      // The count comes first and one invocation follows per entry, in key order; readExternal
      // reads exactly that many.
      out.writeInt(entries.length, "invocationsSize");
      for (int i = 0; i < entries.length; i++) {
         Invocation inv = InvocationCache.getInvocation(entries[i], this);
         // A placeholder is written for an id the cache cannot resolve, so the written count still
         // matches the invocations that follow.
         if(inv == null) {
            Logger.getLogger().warnTrace("null invocation");
            inv = Invocation.getSimpleInstance();
         }
         inv.writeOn(out);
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
      // Only version 1 is accepted.
      if(!(version >= 1 && version <= 1)) {
         throw new UnsupportedVersion(version);
      }
      switch (version) {
         case 1: {
            seqKey = ControlKey.readFrom(in, null);

            // Set the default mapping strategy to sequence order.
            // Assume that sequence starts at one.
            seqKey.setDefaultMappingStrategy(2);

            int size = in.readInt("invocationsSize");
            // The map is rebuilt through addInvocation, so invocations are renumbered 1..size in
            // stream order, put in the cache again, and the last one read becomes the selection.
            invocations = new TreeMap<InvocationKey, Object>();
            for (int i = 0; i < size; i++) {
               Invocation entry = Invocation.readFrom(in, this);
               addInvocation(entry);
            }
            break;
         }
      }
   }

   /**
    * Obtain the parent branch of this sequence.
    */
   public Branch getParentBranch()
   {
      return parentBranch;
   }

   /**
    * Set the parent branch of this sequence.
    */
   public void setParentBranch(Branch parent)
   {
      parentBranch = parent;
   }

   @Override
   protected void finalize() throws Throwable
   {
      try {
         // A copy of the keys is iterated because removeInvocation changes the map; every cache
         // entry is released when the sequence is collected.
         InvocationKey[] invKeys = getInvocationKeys();
         for (InvocationKey invKey : invKeys) {
            removeInvocation(invKey);
         }
      }
      finally {
         super.finalize();
      }
   }
}
