/*
 * Ignorable difference for one JSON property. It turns the stored property name and diff type into
 * an IgnoredJSONDiff, passes that to the JSONDiffer and returns whatever ignoreDiff gives back.
 */
package webtool.diff;

import webtool.app.WebtoolConstants;
import webtool.ecmascript.json.IgnoredJSONDiff;
import webtool.ecmascript.json.JSONDiffer;

public class IgnoreJSONDifference implements IgnoreDifference
{
   private static final String STR_IGNORE_DIFFERENCE = WebtoolConstants.get("ignore.difference");

   private String propName;
   private int diffType;
   private JSONDiffer differ;

   public IgnoreJSONDifference(String propName, int diffType, JSONDiffer differ)
   {
      this.propName = propName;
      this.diffType = diffType;
      this.differ = differ;
   }

   // Accessor methods
   public String getPropName() {
      return propName;
   }
   public int getDiffType() {
      return diffType;
   }
   /**
    * @see webtool.diff.IgnoreDifference#hasDiffer()
    */
   public boolean hasDiffer()
   {
      // True exactly when a differ was supplied.
      if (differ != null)
      {
         return true;
      }
      return false;
   }
   /**
    * @see webtool.diff.IgnoreDifference#ignoreDifference(IgnoreDifferenceConfirmer)
    */
   public IgnoredDiff ignoreDifference(IgnoreDifferenceConfirmer confirmer)
   {
      // The confirmer is not consulted here; whether and how the diff is ignored is left to the
      // differ's ignoreDiff.
      IgnoredDiff ignoredDiff = new IgnoredJSONDiff(propName, diffType);
      return differ.ignoreDiff(ignoredDiff);
   }
   /**
    * @see webtool.diff.IgnoreDifference#getName()
    */
   public String getName()
   {
      return STR_IGNORE_DIFFERENCE;
   }
}
