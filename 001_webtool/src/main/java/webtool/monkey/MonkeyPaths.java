/*
 * Keeps, for each load-test profile, a list of browser items, and persists those lists as chains
 * of integer ids. The map has two shapes. After readExternal it holds profile name to int[][] id
 * chains. After startup, or after the add methods, it holds MonkeyProfile to a Vector of
 * BrowserItem. startup turns the first shape into the second by walking the project's path data,
 * creating any profiles it can't find. writeExternal first purges invalid items, then writes each
 * name with its items' id chains. The merge add(MonkeyPaths) reads values as int[][], so it
 * expects the read-back shape.
 */
package webtool.monkey;

import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.path.BrowserItem;
import webtool.path.PathData;
import webtool.project.ProjectContext;
import webtool.project.WebProject;
import webtool.site.AuxData;

public class MonkeyPaths implements AuxData, ProjectContext
{
    /**
     * Keys and values depend on the stage: String to int[][] after reading, MonkeyProfile to
     * Vector of BrowserItem once resolved or added through the profile API.
     */
    Hashtable info; // profile -> vector of browser items

    public MonkeyPaths()
    {
        info = new Hashtable();
    }

    /**
     * Walks from the item up through its parents. It returns false if any id is negative or getId
     * throws, and true for a null item.
     */
    public static boolean isValid(BrowserItem b)
    {
        while (b != null) {
            try {
                int x = b.getId();
                if (x < 0) {
                    return false;
                }
            }
            catch (Exception e) {
                AppLogger.logException(e);
                return false;
            }
            b = b.getParent();
        }
        return true;
    }

    /**
     * Drops entries still in int[][] form, logging each one. It then removes invalid items from
     * every vector and finally removes profiles left with no items.
     */
    public void purge()
    {
        Vector clean = null;
        for (Iterator it = info.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry)it.next();
            if (entry.getValue() instanceof int[][]) {
                AppLogger.firewall(NL_UNEXPECTED_UNRESOLVED_PATH);
                // Removing through the iterator is allowed during the loop. Removing map keys
                // directly here would break Hashtable's fail-fast iterator, so empty profiles are
                // gathered in clean and removed after the loop.
                it.remove();
            }
            else {
                Vector v = (Vector)entry.getValue();
                for (int i = 0; i < v.size(); i++) {
                    BrowserItem bi = (BrowserItem)v.elementAt(i);
                    if (!isValid(bi)) {
                        // The i-- re-checks the same index. If index 2 of 5 is removed, the old
                        // index 3 moves into slot 2 and must not be skipped.
                        v.removeElementAt(i--);
                    }
                }
                if (v.size() == 0) {
                    if (clean == null) {
                        clean = new Vector();
                    }
                    clean.add(entry.getKey());
                }
            }
        }

        if (clean != null) {
            for (Iterator it = clean.iterator(); it.hasNext(); ) {
                info.remove(it.next());
            }
        }
    }
    
    /***********************************************************
    **** AuxData
    ***********************************************************/

    private static final int VERSION = 1;

    /**
     * Purging first leaves only Vector values, so the cast below holds. The keys are then cast to
     * MonkeyProfile.
     */
    public void  writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        purge();

        out.writeByteVersion(VERSION);
        // The size is taken after purge, so it matches the number of name/ids pairs that follow.
        out.writeInt(info.size(), "pathSize");
        for (Iterator it = info.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry)it.next();
            MonkeyProfile mp = (MonkeyProfile)entry.getKey();
            Vector paths = (Vector)entry.getValue();
            out.writeUTF(mp.getName(), "name");

            // Each item's path becomes one row of ids, ordered from the start of the path. For
            // example, a three-item path gives {id0, id1, id2}, which lookup later walks from the
            // path-data root.
            int[][] ids = new int[paths.size()][];
            for (int i = 0; i < paths.size(); i++) {
                BrowserItem[] bi = ((BrowserItem)paths.elementAt(i)).getPath();
                ids[i] = new int[bi.length];
                for (int j = 0; j < bi.length; j++) {
                    ids[i][j] = bi[j].getId();
                }
            }
            out.writeObject(ids, "ids");
        }
    }

    /**
     * Reads entries back in unresolved form, name to int[][]. They are added to the current map,
     * and a repeated name overwrites the earlier entry. Any version other than 1 throws.
     */
    public int   readExternal(SerializationInput in, boolean cache) throws IOException,ClassNotFoundException
    {
        int version = in.readByteVersion();
        switch (version) {
            case VERSION:
                int size = in.readInt("pathSize");
                while (size > 0) {
                    String name = in.readUTF("name");
                    Object ids = in.readObject("ids");
                    info.put(name, ids);
                    size -= 1;
                }
                break;

            default:
                throw new UnsupportedVersion(version);
        }

        return(version);
    }

    /**
     * Always returns null.
     */
    public AuxData load(SerializationInput in, boolean cache) throws IOException,ClassNotFoundException
    {
        return(null);
    }

    public boolean isTransient()
    {
        return(false);
    }


    /***********************************************************
    **** ProjectContext
    ***********************************************************/

    public void  startup(WebtoolApp app, WebProject project)
    {
        // getInfo creates and stores a MonkeyInfo for the project if none exists yet.
        PathData pd = project.getPathData(false);
        MonkeyInfo mi = MonkeyPlugIn.getInfo(project);
        // The map is swapped out first. If no path data is available, the old entries are dropped
        // and info stays empty.
        Hashtable old = info;
        info = new Hashtable();

        if (pd == null) {
            AppLogger.firewall("!");
            return;
        }

        for (Iterator it = old.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry)it.next();
            Object o = entry.getKey();
            Object value = entry.getValue();
            // Entries already keyed by a profile are copied over unchanged.
            if (o instanceof MonkeyProfile) {
                info.put(o, value);
            }
            else {
                String name = (String)o;
                int paths[][] = (int[][])value;
                // A name with no matching profile gets a new profile with that name, registered
                // with the project's MonkeyInfo.
                MonkeyProfile profile = mi.getProfile(name);
                if (profile == null) {
                    profile = new MonkeyProfile();
                    profile.setName(name);
                    mi.addProfile(profile);
                }
                Vector v = new Vector();
                for (int i = 0; i < paths.length; i++) {
                    // A chain that no longer resolves is logged and skipped. A profile with no
                    // resolvable chains is left out of the map.
                    BrowserItem bi = lookup(pd, paths[i]);
                    if (bi != null) {
                        v.add(bi);
                    }
                    else {
                        AppLogger.firewall(NL_LOST_PATH);
                    }
                }
                if (v.size() > 0) {
                    info.put(profile, v);
                }
            }
        }
    }

    public void   saving(WebtoolApp app, WebProject project)
    {
    }

    public void  shutdown(WebtoolApp app, WebProject project)
    {
    }


    /***********************************************************
    **** Combo API
    ***********************************************************/

    public Vector add(Vector list, MonkeyProfile profile)
    {
        // Appends this profile's items to list and creates list only when the profile has items. A
        // null list and an unknown profile give null.
        Vector v = (Vector)info.get(profile);
        if (v != null) {
            if (list == null) {
                list = new Vector();
            }
            for (Iterator it = v.iterator(); it.hasNext(); ) {
                list.add(it.next());
            }
        }

        return(list);
    }

    public void add(MonkeyProfile profile, BrowserItem bi)
    {
        // The vector is created on first use. The same item can be added more than once.
        Vector v = (Vector)info.get(profile);
        if (v == null) {
            v = new Vector();
            info.put(profile, v);
        }

        v.add(bi);
    }

    public void remove(MonkeyProfile profile)
    {
        info.remove(profile);
    }

    public boolean isEmpty()
    {
        if (info.size() == 0) {
            return(true);
        }
        return(false);
    }

    /**
     * The first id indexes the path data and each later id indexes the children of the item before
     * it. For example, {2, 0} gives data.elementAt(2).elementAt(0). Any exception, including one
     * from an empty array, is logged and yields null.
     */
    static BrowserItem lookup(PathData data, int[] ids)
    {
        try {
            BrowserItem root = data.elementAt(ids[0]);
            for (int i = 1; i < ids.length; i++) {
                root = root.elementAt(ids[i]);
            }
            return(root);
        }
        catch (Exception e) {
            AppLogger.logException(e);
            AppLogger.firewall("!");
        }
        return(null);
    }

    public String address()
    {
        // Object.toString gives the class name, '@' and a hex hash. For example,
        // "webtool.monkey.MonkeyPaths@1f" yields "@1f", with the '@' kept.
        String text = super.toString();
        return(text.substring(text.indexOf('@')));
    }

    /**
     * Merge 2 objects
     * @param object the MonkeyPaths object we should merge
     */
    public void add(MonkeyPaths object)
    {
        // Both this map's values and the other map's values are cast to int[][], so both are
        // expected in read-back form. For a shared key, the other object's rows follow this one's:
        // 2 rows plus 3 rows give 5. The row arrays themselves are shared, not copied.
        for (Iterator it = object.info.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            Object key = e.getKey();
            int add[][] = (int[][])e.getValue();
            int o[][] = (int[][])info.get(key);

            if (o == null) {
                info.put(key, add);
            }
            else {
                int merged[][] = new int[o.length + add.length][];
                for (int i = 0; i < o.length; i++) {
                    merged[i] = o[i];
                }
                for (int i = 0; i < add.length; i++) {
                    merged[o.length + i] = add[i];
                }
                info.put(key, merged);
            }
        }
    }

    public Iterator iterator()
    {
        // A live iterator over the entries, in whichever shape the map holds.
        return(info.entrySet().iterator());
    }

    public Vector get(MonkeyProfile profile)
    {
        // Returns the stored vector itself, so changes to it change this object. Returns null for
        // an unknown profile.
        return((Vector)info.get(profile));
    }

    /***********************************************************
    **** Resources
    ***********************************************************/

    private final static String NL_UNEXPECTED_UNRESOLVED_PATH  = "Unexpected unresolved path";
    /**
     * Both messages are passed to AppLogger.firewall, in purge and in startup.
     */
    private final static String NL_LOST_PATH                   = "Lost path";

}
