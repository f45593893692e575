package webtool.path;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import webtool.browser.BrowserContext;
import webtool.path.gui.PossibleDuplicateDialog;
import webtool.site.StaticItem;

/**
 * When a recorded request is not found among the links of a page, finds
 * the links to the same page that differ only in some argument values,
 * and lets the user pick the one to use; the differing arguments then
 * become transient arguments of the page.
 */
public abstract class PossibleDuplicateResolver
{
    /**
     * @return the names of the arguments whose values differ between the
     *   recorded request and a link, or null if the link is no duplicate
     */
    public abstract Vector getPossibleDuplicates(PotentialPath potential, boolean allowLengthMismatch);

    /**
     * Records a duplicate link in the table shown to the user.
     * @param hash the duplicates so far, the link's arguments to the differing names
     * @param arg the arguments of the link
     * @param dup the differing argument names
     */
    public void action(Hashtable hash, String arg, Vector dup)
    {
        hash.put(arg, dup);
    }

    /**
     * Looks for duplicates of a request among the links of a browser context and asks the user.
     * @param item the page requested
     * @param context the windows holding the links
     * @param arg the recorded arguments
     * @return the arguments chosen, or null if there is no duplicate or none was chosen
     */
    public String resolveDuplicates(StaticItem item, BrowserContext context, String arg)
    {
        Hashtable hash = new Hashtable();
        for (int pass = 0; pass < 2 && hash.isEmpty(); pass++) {
            boolean allowLengthMismatch = (pass == 1);
            for (Iterator it = PathWalker.getPotentialPaths(context); it.hasNext(); ) {
                PotentialPath pp = (PotentialPath) it.next();
                if (pp.getItem() == null || !pp.getItem().matches(item) || pp.getArgs() == null) {
                    continue;
                }
                Vector dup = getPossibleDuplicates(pp, allowLengthMismatch);
                if (dup != null && !dup.isEmpty()) {
                    action(hash, pp.getArgs(), dup);
                }
            }
        }
        if (hash.isEmpty() || PossibleDuplicateDialog.doNotShow) {
            return null;
        }
        PossibleDuplicateDialog dialog = new PossibleDuplicateDialog(item, hash, arg);
        return dialog.getChosenArg();
    }
}
