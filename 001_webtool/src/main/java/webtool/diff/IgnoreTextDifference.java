package webtool.diff;

import com.ellelia.file.Difference;

import webtool.app.WebtoolConstants;

/**
 * An IgnoreDifference that represents a text difference
 */
public class IgnoreTextDifference implements IgnoreDifference
{
   private static final String STR_IGNORE_DIFFERENCE = WebtoolConstants.get("ignore.difference");

   private Difference difference;
   private DiffTool tool;

   public IgnoreTextDifference(Difference difference, DiffTool tool)
   {
      this.difference = difference;
      this.tool = tool;
   }

   /**
    * @see webtool.diff.IgnoreDifference#getName()
    */
   public String getName()
   {
      return STR_IGNORE_DIFFERENCE;
   }

   /**
    * @see webtool.diff.IgnoreDifference#hasDiffer()
    */
   public boolean hasDiffer()
   {
      if (tool != null)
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
      // The confirmer may be null; when it refuses, nothing is ignored and null is returned.
      IgnoredDiff ignoredDiff = new IgnoredTextDiff(difference);
      if (confirmer != null && !confirmer.confirm(ignoredDiff))
      {
         return null;
      }
      return tool.ignoreDiff(ignoredDiff);
   }
}
