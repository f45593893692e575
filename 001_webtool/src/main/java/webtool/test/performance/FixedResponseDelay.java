package webtool.test.performance;

import com.ellelia.simulator.Randomizer;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * The same delay for every response, randomized around it when a randomization mode is set.
 */
public class FixedResponseDelay extends ResponseDelay
{
   private static final int VERSION = 1;
   private static final long DEFAULT_DELAY_MS = 0;

   private long _delayMs = DEFAULT_DELAY_MS;

   public FixedResponseDelay()
   {
   }

   public FixedResponseDelay(long delayMs)
   {
      _delayMs = delayMs;
   }

   public long getDelayMs()
   {
      return _delayMs;
   }

   public void setDelayMs(long delayMs)
   {
      _delayMs = (delayMs < 0) ? 0 : delayMs;
   }

   public long getNextDelayMs(float hpsRate)
   {
      return randomize(_randMode, _delayMs);
   }

   /**
    * @return the delay randomized by the mode: uniform between 0 and twice the delay, or a
    *         Poisson value around it; the delay itself for no randomization
    */
   static long randomize(int randMode, long delayMs)
   {
      if (delayMs <= 0) {
         return 0;
      }
      switch (randMode) {
         case IRandomization.UNIFORM:
            return Randomizer.cachedInstance(delayMs).nextUniform();
         case IRandomization.POISSON:
            return Randomizer.cachedInstance(delayMs).nextPoisson();
         default:
            return delayMs;
      }
   }

   public void readExternal(SerializationInput in)
   throws IOException, ClassNotFoundException
   {
      byte version = in.readByteVersion();
      if (version != VERSION) {
         throw new UnsupportedVersion(version);
      }
      super.readExternal(in);
      _delayMs = in.readLong("delayMs", DEFAULT_DELAY_MS);
   }

   public void writeExternal(SerializationOutput out)
   throws IOException
   {
      out.writeByteVersion(VERSION);
      super.writeExternal(out);
      out.writeLong(_delayMs, "delayMs", DEFAULT_DELAY_MS);
   }
}
