package webtool.diff;

/**
 * An object that represents a difference that can be ignored using Diff Tool
 */
public interface IgnoreDifference
{
   /**
    * Ignores this difference.
    *
    * @param confirmer An object that will confirm if ignoring a difference
    * that ignores multiple elements is ok.
    * @return The difference that was ignored.  Null if nothing was ignored.
    */
   IgnoredDiff ignoreDifference(IgnoreDifferenceConfirmer confirmer);

   /**
    * Gets a bolean flag representing if this difference can actually
    * be ignored (if the Differ required for ignoring this difference
    * still exists.
    *
    * If false, this difference will be disabled in any popup menus.
    *
    * @return boolean true if this difference can be ignored,
    *         false if this difference cannot be ignored
    */
   boolean hasDiffer();

   /**
    * Gets the name of this difference type (for display purposes)
    *
    * @return String The name of this difference type
    */
   String getName();
}
