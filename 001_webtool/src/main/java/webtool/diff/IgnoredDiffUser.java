package webtool.diff;

import java.util.Vector;

/**
 * An object that can use a Vector of IgnoredDiff
 * selected by a differ
 */
public interface IgnoredDiffUser
{
   /**
    * Sets the list of ignored differences that have been selected.
    *
    * @param paths The selected ignored differences
    */
   void setIgnoredDiffs(Vector paths);

   /**
    * Notifies the user of a selected difference type
    *
    * @param diffTypeName the type of the difference selected.
    */
   void diffTypeSelected(String diffTypeName);
}
