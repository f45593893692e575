/*
 * Base for the delay models: subclasses supply getNextDelayMs for a given hpsRate, and this class
 * holds and serializes a randomization mode. readFrom restores any subclass by reading its class
 * name, calling its no-arg constructor, and then letting it read its own body.
 */
package webtool.test.performance;

import com.ellelia.simulator.Randomizer;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public abstract class ResponseDelay implements ParasoftExternalizable
{
   private static final int VERSION = 1;

   protected int _randMode = 0;
   protected Randomizer _randomizer;
   
   /**
    * Constants for the randomization mode; _MIN and _MAX bound the valid range, 0 to 2.
    */
   public interface IRandomization
   {
      //random mode either none, uniform, or poisson
      static final int _MIN = 0;
      static final int NONE = 0;
      static final int UNIFORM = 1;
      static final int POISSON = 2;
      static final int _MAX = 2;
   }

   public int getRandomizationMode()
   {
      return _randMode;
   }

   /**
    * Values outside 0..2 are ignored and the previous mode is kept; for example, passing 3 changes
    * nothing.
    */
   public void setRandomizationMode(int randMode)
   {
      if ((randMode >= IRandomization._MIN) && (randMode <= IRandomization._MAX)) {
         _randMode = randMode;
      }
   }
   
   public abstract long getNextDelayMs(float hpsRate);
   
   public void readExternal(SerializationInput in)
   throws IOException, ClassNotFoundException
   {
      byte version = in.readByteVersion();
      // Only version 1 exists, so any other value throws UnsupportedVersion.
      if (version >= 1 && version <= 1) {
         switch (version) {
            case 1:
               // A missing field reads as NONE (0).
               _randMode = in.readInt("randMode", IRandomization.NONE);
            break;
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
      out.writeInt(_randMode, "randMode", IRandomization.NONE);
   }
  
   public static ResponseDelay readFrom(SerializationInput in)
   throws IOException, ClassNotFoundException
   {
      in.startClass();
      int tver = in.readIntVersion();
      if (tver != 1) {
         throw new UnsupportedVersion(tver);
      }
      String name = in.readClassName();
      Class theClass;
      ResponseDelay delay;

      try {
         theClass = Class.forName(name);
         // The cast throws ClassCastException if the stored class is not a ResponseDelay. Each
         // subclass needs an accessible no-arg constructor.
         delay = (ResponseDelay)theClass.newInstance();
      }
      catch (InstantiationException e) {
         throw new IOException(e.getMessage());
      }
      catch (IllegalAccessException e) {
         throw new IOException(e.getMessage());
      }

      delay.readExternal(in);
      in.endClass();

      return delay;
   }
   
   public void writeOn(SerializationOutput out)
   throws IOException
   {
      // Frame layout: class start, frame version 1, class name, then the versioned body from
      // writeExternal.
      out.startClass(this);
      out.writeIntVersion(1);
      out.writeClassName();
      writeExternal(out);
      out.endClass();
   }
}
