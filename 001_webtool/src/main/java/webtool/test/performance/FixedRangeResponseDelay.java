/*
 * Returns a random delay in milliseconds from an inclusive range that setRange keeps ordered and
 * non-negative. The constructor and readExternal both pass through setRange, so the bounds hold
 * whatever input arrives. Stored form is a version byte, the base fields, then both bounds.
 */
package webtool.test.performance;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Random;

/**
 * A delay picked at random, evenly, between a minimum and a maximum.
 */
public class FixedRangeResponseDelay extends ResponseDelay
{
   private static final int VERSION = 1;

   private final Random _random = new Random();
   private long _minDelayMs = 0;
   private long _maxDelayMs = 0;

   public FixedRangeResponseDelay()
   {
   }

   public FixedRangeResponseDelay(long minDelayMs, long maxDelayMs)
   {
      setRange(minDelayMs, maxDelayMs);
   }

   public long getMinDelayMs()
   {
      return _minDelayMs;
   }

   public long getMaxDelayMs()
   {
      return _maxDelayMs;
   }

   /**
    * Sets both ends; they are swapped when given the wrong way round, and negatives count as 0.
    */
   public void setRange(long minDelayMs, long maxDelayMs)
   {
      long min = Math.max(0, Math.min(minDelayMs, maxDelayMs));
      long max = Math.max(0, Math.max(minDelayMs, maxDelayMs));
      _minDelayMs = min;
      _maxDelayMs = max;
   }

   public long getNextDelayMs(float hpsRate)
   {
      long span = _maxDelayMs - _minDelayMs;
      // The span is never negative after setRange; at 0 (min equals max) the delay is simply min.
      if (span <= 0) {
         return _minDelayMs;
      }
      // nextDouble lies in [0, 1), so scaling by span + 1 and truncating reaches every whole value
      // up to max; with 100 and 200, 0.999 * 101 = 100.9 gives 100, so 200. The rate is not used.
      return _minDelayMs + (long) (_random.nextDouble() * (span + 1));
   }

   public void readExternal(SerializationInput in)
   throws IOException, ClassNotFoundException
   {
      byte version = in.readByteVersion();
      if (version != VERSION) {
         throw new UnsupportedVersion(version);
      }
      super.readExternal(in);
      long min = in.readLong("minDelayMs", 0);
      long max = in.readLong("maxDelayMs", 0);
      // Stored bounds go through setRange too, so a swapped or negative pair is normalized on
      // load.
      setRange(min, max);
   }

   public void writeExternal(SerializationOutput out)
   throws IOException
   {
      out.writeByteVersion(VERSION);
      super.writeExternal(out);
      out.writeLong(_minDelayMs, "minDelayMs", 0);
      out.writeLong(_maxDelayMs, "maxDelayMs", 0);
   }
}
