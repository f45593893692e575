package webtool.diff;

/**
 * An object capable of providing a difference that can be ignored
 */
public interface IgnoreDifferenceProvider
{
   /**
    * Gets the ignorable difference this provider has configured
    *
    * @return IgnoreDifference
    */
   IgnoreDifference getIgnoreDifference();
}
