package webtool.loadtest.sim.file;

import com.ellelia.file.FileOpener;
import com.ellelia.util.BaseLocation;

import java.util.Iterator;
import java.util.Vector;

/**
 * A <code>FileOpener</code> that combines the functionality of the TstFileOpener &
 * ReportFileOpener
 */
public class CombinedFileOpener implements FileOpener
{
    protected Vector openers = new Vector();
    /**
     * Set by the last matchesFile call that returned true and used by openFile. A failed match
     * leaves the earlier choice in place.
     */
    protected FileOpener matchedOpener = null;
    
    public CombinedFileOpener()
    {
        // Openers are tried in this order and the first match wins. The report opener is built
        // with displayReport true, so it shows the report and returns without waiting for the
        // load.
        openers.add(new ReportFileOpener(true));
        openers.add(new TstFileOpener());
    }
    
    /**
     * Returns <code>true</code> if this opener supports files of the given class name.
     *
     * @param className the class name to check.
     * @return <code>true</code> if this opener supports files of the given class name.
     */
    public boolean matchesFile(String className)
    {
        boolean matched = false;
        for ( Iterator it = openers.iterator(); it.hasNext(); ) {
            FileOpener opener = (FileOpener) it.next();
            if ( opener.matchesFile(className) ) {
                matchedOpener = opener;
                matched = true;
                break;
            }
        }
        
        return matched;
    }

    /**
     * Returns <code>true</code> if this file opener supports the given file
     *
     * @param file the file to check.
     * @return <code>true</code> if this file opener supports the given file
     */
    public boolean matchesFile(BaseLocation file)
    {
        boolean matched = false;
        for ( Iterator it = openers.iterator(); it.hasNext(); ) {
            FileOpener opener = (FileOpener) it.next();
            if ( opener.matchesFile(file) ) {
                matchedOpener = opener;
                matched = true;
                break;
            }
        }
        
        return matched;
    }

    /**
     * Returns an Object generated from the BaseLocation
     *
     * @param f the BaseLocation
     * @return An Object generated from the BaseLocation
     */
    public Object openFile(BaseLocation f)
    {
        // Call matchesFile and get a true result first; until then matchedOpener is null.
        return matchedOpener.openFile(f);
    }

    /**
     * Returns a collection of file filters associated with this file opener.
     *
     * @return a collection of file filters associated with this file opener. If
     *         the file opener has no file filters the <code>null</code> value
     *         is valid.
     */
    public Vector getFileFilters()
    {
        // Openers returning null are skipped, so the result is never null but may be empty.
        Vector filters = new Vector();
        for ( Iterator it = openers.iterator(); it.hasNext(); ) {
            FileOpener opener = (FileOpener) it.next();
            Vector openerFilters = opener.getFileFilters();
            if ( openerFilters != null ) {
                filters.addAll(openerFilters);
            }
        }
        
        return filters;
    }
}
