/*
 * Maps publishing target IDs to source locations in a synchronized Hashtable. Entries are written
 * and read as a versioned list of target ID and location pairs. Reading replaces the whole table,
 * and isTransient returning false keeps the data saved with its item.
 */
package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The source location of an item for each publishing target (stored under
 * "source"): a directory can be read from another place than its site.
 */
public class LocationHash implements AuxData
{
    /**
     * Written as the first byte; readExternal throws UnsupportedVersion for any other value.
     */
    private static final int VERSION = 1;

    private Hashtable<Integer, Location> locations = new Hashtable<Integer, Location>();

    public LocationHash()
    {
    }

    /** @return the location for a target, or null */
    public synchronized Location getLocation(TargetLocation target)
    {
        // Keys are the target's ID boxed as Integer, so targets with the same ID share one entry;
        // a null target returns null without a lookup.
        return (target == null) ? null : locations.get(Integer.valueOf(target.getID()));
    }

    public synchronized void putLocation(TargetLocation target, Location location)
    {
        locations.put(Integer.valueOf(target.getID()), location);
    }

    /** Forgets the location for a target. */
    public synchronized void remove(TargetLocation target)
    {
        locations.remove(Integer.valueOf(target.getID()));
    }

    public synchronized void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        out.writeByteVersion(VERSION);
        // The list count is the table size, which lets readExternal loop exactly that many times.
        out.startList("location", locations.size());
        for (Integer id : locations.keySet()) {
            out.prepareForListItem();
            out.writeInt(id.intValue(), "targetID");
            // Each entry is the target ID followed by its location, the order readExternal reads
            // them back in.
            locations.get(id).writeOn(out);
        }
        out.endList();
    }

    public synchronized int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        // A fresh table is used, so entries absent from the stream do not survive a read.
        locations = new Hashtable<Integer, Location>();
        int n = in.startList("location");
        for (int i = 0; i < n; i++) {
            in.prepareForListItem();
            int id = in.readInt("targetID");
            locations.put(Integer.valueOf(id), Location.readFrom(in));
        }
        in.endList();
        return version;
    }

    public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        return null;
    }

    public boolean isTransient()
    {
        return false;
    }
}
