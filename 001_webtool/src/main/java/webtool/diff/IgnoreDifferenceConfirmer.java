package webtool.diff;

/**
 * Confirms ignoring a difference.
 */
public interface IgnoreDifferenceConfirmer extends RepeatedIgnoredXPathHandler
{
   /**
    * @return boolean true if ignoring; false if not ignoring
    */
   boolean confirm(IgnoredDiff ignoredDiff);
}
