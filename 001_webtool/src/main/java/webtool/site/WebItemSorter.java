package webtool.site;

import com.ellelia.util.Sorter;

/**
 * Sorts the items of a directory: directories first, then by name
 * (ignoring case), script items by their arguments.
 */
public class WebItemSorter implements Sorter<WebItem>
{
    public WebItemSorter()
    {
    }

    public int compare(WebItem one, WebItem two)
    {
        boolean d1 = one instanceof WebDirectory;
        boolean d2 = two instanceof WebDirectory;
        if (d1 != d2) {
            return d1 ? -1 : 1;
        }
        String n1 = one.getName();
        String n2 = two.getName();
        if (n1 == null) {
            n1 = "";
        }
        if (n2 == null) {
            n2 = "";
        }
        int diff = n1.compareToIgnoreCase(n2);
        return (diff != 0) ? diff : n1.compareTo(n2);
    }
}
