package webtool.test.performance;

/**
 * The kinds of response delay a performance signature can apply. Saved signatures store the
 * ordinal, so new kinds go at the end.
 */
public enum DelayMode
{
   /** The same delay every time. */
   FIXED,
   /** A delay that depends on the load, read off a graph of hits per second. */
   LOAD_DEPENDENT,
   /** A delay computed by a user script. */
   SCRIPTED,
   /** A delay picked at random between a minimum and a maximum. */
   RANGE;

   /**
    * @return the mode with the given ordinal, or FIXED for an ordinal no mode has
    */
   public static DelayMode getDelayModeFromOrdinal(int ordinal)
   {
      DelayMode[] modes = values();
      if (ordinal >= 0 && ordinal < modes.length) {
         return modes[ordinal];
      }
      return FIXED;
   }
}
