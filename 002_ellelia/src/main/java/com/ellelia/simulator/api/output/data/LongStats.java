package com.ellelia.simulator.api.output.data;

import com.ellelia.simulator.api.output.XMLOutputProvider;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.PrintStream;

/**
 * This class provides an object to keep statistics for a long value.
 * It keeps min, max, count, sum and sum of squares.
 * Providing a new value is done thread safe, but this is the only lock
 * protected method.
 */
public class LongStats implements ParasoftExternalizable, XMLOutputProvider
{
   //------------------------------------------------------------------------------
   // Protected Members
   //------------------------------------------------------------------------------

   protected       long       min           = 0;
   protected       long       max           = 0;
   protected       long       count         = 0;
   protected       long       sum           = 0;
   protected       double     sumOfSquares  = 0;

   //------------------------------------------------------------------------------
   // Constructors
   //------------------------------------------------------------------------------

   /**
    * Constructs a new object that is initially empty.
    */

   public LongStats ()
   {
   }

   /**
    * Constructs a new object using the provided values.
    *
    * @param min The already computed minimum value to set.
    * @param max The already computed maximum value to set.
    * @param count The already computed count value to set.
    * @param sum The already computed sum value to set.
    * @param sumOfSquares The already computed sum of squares value to set.
    */

   public LongStats (long min, long max,long count,long sum,double sumOfSquares)
   {
      this.min          = min;
      this.max          = max;
      this.count        = count;
      this.sum          = sum;
      this.sumOfSquares = sumOfSquares;
   }

   /**
    * Constructs a new object based off of the values of the
    * provided object.
    * @param other The object to copy.
    */
   public LongStats ( LongStats other )
   {
	  this.min          = other.min;
	  this.max          = other.max;
	  this.count        = other.count;
	  this.sum          = other.sum;
	  this.sumOfSquares = other.sumOfSquares;
   }

   //------------------------------------------------------------------------------
   // Public Methods
   //------------------------------------------------------------------------------

   /**
    * Provide a new value for this stat.
    * This method is thread safe.
    */

   public synchronized void newValue ( long value )
   {
      // If the object has not been initialized set
      // all values but count to the initial one submitted
      if ( isInitialized() )
      {
         // The first value replaces the 0 defaults. For example, values 5 then 7 give min 5, not
         // 0.
         min = value < min ? value : min;
         max = value > max ? value : max;
      }
      else
      {
         min = value;
         max = value;
      }

      sum          += value;
      sumOfSquares += (double) value * value;
      count++;
   }
   
   /**
    * Get the min value.
    * @return The min value.
    */

   public long getMin () { return min; }


   /**
    * Get the max value.
    * @return The max value.
    */

   public long getMax () { return max; }

   /**
    * Get the average value.
    * @return Average of the numbers or zero if our count is zero to avoid
    *         divide by zero exception
    */
   public long getAverage ()
   {
      // This is integer division, which truncates. For example, sum 7 and count 2 give 3.
      if ( count != 0 )
         return sum / count;

      return 0;
   }

   /**
    * Get the variance value.
    * @return variance of the numbers or zero if count is under 2 
    * 		  to avoid NaN (Not-a-Number) when dividing by zero.
    */
   public double getVariance()
   {
	  double retVal;
	   
      if ( count > 1 )
      {
    	 // This is the sample variance (n·Σx² − (Σx)²) / (n(n−1)). For example, values 2 and 4
    	 // give (2·20 − 36) / 2 = 2.
    	 retVal = (((count * sumOfSquares) - ((double) sum * sum)) / (count * (count - 1)));
    	 
    	 // Rounding in the double sum of squares can push the result slightly below 0. It is
    	 // clamped so getStdDeviation never takes the root of a negative.
    	 if (retVal < 0)
    		 return 0;
    	 
         return retVal;
      }

      return 0;
   }
   
   /**
    * Get the standard deviation value.
    * @return standard deviation (square root of the variance) of the numbers or 
    * 		  zero if count is under 2 to avoid NaN (Not-a-Number) when dividing by zero.
    */
   public double getStdDeviation()
   {
      return Math.sqrt(getVariance());
   }
   /**
    * Gets the current sum value for the stats tracked
    * so far.
    * 
    * @return The current running total for the values
    *         tracked by these stats.
    */
   public long getSum ()
   {
      return sum;
   }
   
   /**
    * Gets the current sum of squares value for the stats tracked
    * so far.
    * 
    * @return The current running total of squares for the values
    *         tracked by these stats.
    */
   public double getSumOfSquares()
   {
      return sumOfSquares;
   }
   
   /**
    * Returns true only if the object has had a value set for it.
    *
    * @return True if the this object has had a value stored in it.
    */

   public boolean isInitialized()
   {
      if ( count > 0 )
         return true;

      return false;
   }

   /**
    * Returns how many values were recorded.
    * @return The number of values recorded.
    */

   public long getCount ()
   {
      return count;
   }
   
   /**
    * Resets count to zero.
    */
   
   public void resetCount()
   {
      // Only count changes. The next newValue then restarts min and max from that value, while sum
      // and sumOfSquares keep their totals.
      count = 0;
   }

   /**
    * Same as resetCount, but sets the count to a new number
    * @param newCount the new count for the objects
    */
   public void setCount(long newCount)
   {
      count = newCount;
   }
   
   /**
    * This is a helper method that assumes two stats objects
    * refer to the same value.  When this object is called,
    * it will merge the provided stats object into this one.
    * This means count's are added, sums, averages and sumOfSqaures recomputed,
    * min and max values reset as appropriate.
    * This method is NOT guaranteed to be thread safe.
    */

   public void merge ( LongStats s )
   {
      // Initialization is judged by count alone. If s is empty, this object is left unchanged.
      if ( isInitialized() && s.isInitialized() )
      {
         if ( s.getMin() < min )
            min = s.getMin();
         if ( s.getMax() > max )
            max = s.getMax();
         sum += s.getSum();
         count += s.getCount();
         sumOfSquares += s.getSumOfSquares();
      }
      else if ( s.isInitialized() )
      {
         min = s.getMin();
         max = s.getMax();
         count = s.getCount();
         sum = s.getSum();
         sumOfSquares = s.getSumOfSquares();
      }
   }

   /**
    * This is a helper method that assumes two stats objects
    * refer to the same value.  When this object is called,
    * it will return a new stat object with the data from
    * this one and the one provided merged into it.
    * This means count's are added, sums, averages and sumOfSqaures recomputed,
    * min and max values reset as appropriate.
    * This method is NOT guaranteed to be thread safe.
    */
   public LongStats mergeIntoNew( LongStats other )
   {
      // This copies this object first, so neither input is modified.
      LongStats newInst = new LongStats( this );
      newInst.merge( other );
      return newInst;
   }

   //------------------------------------------------------------------------------
   // Standard SerializationOutput/SerializationInput Framework
   //------------------------------------------------------------------------------

   private static final int version = 2;

   public void readExternal(SerializationInput in)
       throws IOException, ClassNotFoundException
   {
      int version = in.readIntVersion();

      // Version 1 has no sumOfSquares, so the field keeps its current value (0 on a fresh
      // instance).
      switch ( version )
      {
          case 1 : break;
          case 2 :
             sumOfSquares = in.readDouble ( "sumOfSquares" );
             break;
   default: throw new UnsupportedVersion ( version );
      }

      min = in.readLong ( "min" );
      max = in.readLong ( "max" );
      count = in.readLong ( "count" );
      sum = in.readLong ( "sum" );
   }

   public void writeExternal(SerializationOutput out) throws IOException
   {
      out.writeIntVersion ( version );
      // sumOfSquares must precede min because readExternal reads it first for version 2.
      out.writeDouble ( sumOfSquares, "sumOfSquares" );
      out.writeLong ( min, "min" );
      out.writeLong ( max, "max" );
      out.writeLong ( count, "count" );
      out.writeLong ( sum, "sum" );
   }

   public static LongStats readFrom(SerializationInput in)
       throws IOException, ClassNotFoundException
   {
      LongStats value = null;
      in.startClass();

      String className = in.readClassName();
      // Streams written under these class names are loaded as LongStats.
      if ( className.equals("com.ellelia.simulator.output.LongMinMaxAvg") )
      {
         className = LongStats.class.getName();
      }
      else if ( className.equals("com.ellelia.simulator.api.output.data.LongMinMaxAvg") )
      {
         className = LongStats.class.getName();
      }

      try
      {
         // This needs a public no-argument constructor. Any failure is rethrown as an IOException
         // that carries only the message.
         value = (LongStats) Class.forName ( className ).newInstance();
      }
      catch ( Exception e )
      {
         throw new IOException ( e.getMessage() );
      }

      value.readExternal ( in );
      in.endClass();
      return value;
   }

   public void writeOn(SerializationOutput out) throws IOException
   {
      out.startClass(this);
      out.writeClassName();
      writeExternal(out);
      out.endClass();
   }
   
   /**
    * Get a string representation of this object for debugging.
    * @return The String suitable for debug.
    */
   public String toString()
   {
      // Fields are written in the order min, max, count, sum, sumOfSquares, separated by spaces.
      return new String ( String.valueOf ( min ) + " " + String.valueOf ( max ) + " " +
                          String.valueOf ( count ) + " " + String.valueOf ( sum ) + " " +
                          String.valueOf ( sumOfSquares ) );
   }

   public void toXML(PrintStream out, String indent)
   {
      final String NL_MIN_OPEN  = "<min>";
      final String NL_MIN_CLOSE = "</min>";
      final String NL_MAX_OPEN  = "<max>";
      final String NL_MAX_CLOSE = "</max>";
      final String NL_AVG_OPEN  = "<avg>";
      final String NL_AVG_CLOSE = "</avg>";

      out.println(indent+NL_MIN_OPEN+min+NL_MIN_CLOSE);
      out.println(indent+NL_MAX_OPEN+max+NL_MAX_CLOSE);
      // Only min, max and a truncated average are written; count 0 gives an avg of 0.
      out.println(indent+NL_AVG_OPEN+((count == 0 ) ? 0 : (sum/count))+NL_AVG_CLOSE);
   }

}
