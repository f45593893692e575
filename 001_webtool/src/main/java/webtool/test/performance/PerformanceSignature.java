/*
 * Holds one response-delay model of each kind (fixed, fixed range, load dependent, scripted) and a
 * mode that picks the active one. The scripted delay needs a batch context, which setBranch
 * derives from the owning branch only when that branch is a test suite. Serialization wraps a
 * versioned body in a class frame (writeOn/readFrom). Reading replaces the delay objects, so
 * setBranch has to be called again afterwards for the scripted delay to see a context.
 */
package webtool.test.performance;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.test.TestSuite;

public class PerformanceSignature implements ParasoftExternalizable
{
   /**
    * Body format version written by writeExternal; readExternal accepts 1 through 3.
    */
   private static final int VERSION = 3;

   private DelayMode _delayMode;

   private FixedResponseDelay _fixedDelay = new FixedResponseDelay();
   private FixedRangeResponseDelay _fixedRangeDelay = new FixedRangeResponseDelay();
   private LoadDependentResponseDelay _loadDependentDelay = new LoadDependentResponseDelay();
   private ScriptedResponseDelay _scriptedResponseDelay = new ScriptedResponseDelay();

   public PerformanceSignature()
   {
      this(null);
   }

   public PerformanceSignature(Branch branch)
   {
      _delayMode = DelayMode.FIXED;
      setBranch(branch);
   }

   /**
    * Any other branch type, including null, leaves the scripted delay with a null context.
    */
   public void setBranch(Branch branch)
   {
      BatchContext context = null;
      if (branch instanceof TestSuite) {
         TestSuite ts = (TestSuite) branch;
         context = ts.createTestBatchContext();
      }
      _scriptedResponseDelay.setBatchContext(context);
   }

   //perform initialization not dependent on serialized data
   public void initialize()
   {
      // The points come from the cached default exponential curve, so this signature shares that
      // list object with every other caller of getDefault.
      _loadDependentDelay.setResponseGraphPoints(
            TemplateGraphFactory.getDefault());
   }

   public FixedResponseDelay getFixedDelay()
   {
      return _fixedDelay;
   }
   
   public FixedRangeResponseDelay getFixedRangeResponseDelay()
   {
      return _fixedRangeDelay;
   }

   public LoadDependentResponseDelay getLoadDependentDelay()
   {
      return _loadDependentDelay;
   }
   
   public ScriptedResponseDelay getScriptedResponseDelay()
   {
      return _scriptedResponseDelay;
   }
   
   public ResponseDelay getActiveDelay()
   {
      // Maps the mode to the delay of that kind. The getters above hand out these same instances,
      // so edits made through them change the active delay.
      switch (_delayMode) {
         case FIXED: return _fixedDelay;
         case LOAD_DEPENDENT: return _loadDependentDelay;
         case SCRIPTED: return _scriptedResponseDelay;
         case RANGE: return _fixedRangeDelay;
      }
      return null;
   }

   public DelayMode getDelayMode()
   {
      return _delayMode;
   }

   public void setDelayMode(DelayMode delayMode)
   {
      _delayMode = delayMode;
   }

   public void readExternal(SerializationInput in)
   throws IOException, ClassNotFoundException
   {
      byte version = in.readByteVersion();
      if (version >= 1 && version <= 3) {
         // Cases fall through on purpose: a newer stream holds the newer fields first, then the
         // fields older versions also wrote, matching the order in writeExternal. A version 1
         // stream leaves the range and scripted delays at their constructor defaults, and a
         // version 2 stream leaves only the range delay untouched.
         switch (version) {
            case 3:
               _fixedRangeDelay = (FixedRangeResponseDelay)FixedResponseDelay.readFrom(in);
            case 2:
               _scriptedResponseDelay = (ScriptedResponseDelay)ScriptedResponseDelay.readFrom(in);
            case 1:
               // The mode is stored by ordinal and defaults to FIXED when absent.
               _delayMode = DelayMode.getDelayModeFromOrdinal(in.readInt("delayMode", DelayMode.FIXED.ordinal()));
               _fixedDelay = (FixedResponseDelay) FixedResponseDelay.readFrom(in);
               _loadDependentDelay = (LoadDependentResponseDelay) LoadDependentResponseDelay.readFrom(in);
         }
      }
      else {
         throw new UnsupportedVersion(version);
      }
   }

   public void writeExternal(SerializationOutput out)
   throws IOException
   {
      out.writeByteVersion(VERSION);

      // This order must match what readExternal expects: range, scripted, mode, fixed, load
      // dependent.
      _fixedRangeDelay.writeOn(out);
      _scriptedResponseDelay.writeOn(out);
      out.writeInt(_delayMode.ordinal(), "delayMode", DelayMode.FIXED.ordinal());
      _fixedDelay.writeOn(out);
      _loadDependentDelay.writeOn(out);
   }

   /**
    * Instantiates the class named in the stream through its no-arg constructor, so the result has
    * no branch until setBranch is called. A frame version other than 1 is rejected.
    */
   public static PerformanceSignature readFrom(SerializationInput in)
   throws IOException, ClassNotFoundException
   {
      in.startClass();
      int tver = in.readIntVersion();
      if (tver != 1) {
         throw new UnsupportedVersion(tver);
      }
      String name = in.readClassName();
      Class theClass;

      PerformanceSignature signature;
      try {
         theClass = Class.forName(name);
         signature = (PerformanceSignature)theClass.newInstance();
      }
      catch (InstantiationException e) {
         // Only the message of the reflection failure survives in the IOException.
         throw new IOException(e.getMessage());
      }
      catch (IllegalAccessException e) {
         throw new IOException(e.getMessage());
      }

      signature.readExternal(in);
      in.endClass();

      return signature;
   }

   public void writeOn(SerializationOutput out)
   throws IOException
   {
      out.startClass(this);
      out.writeIntVersion(1);
      out.writeClassName();
      writeExternal(out);
      out.endClass();
   }
}
