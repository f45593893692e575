/*
 * Keeps at most one TargetInfo per publishing target, matching TargetInfo.getTargetID against
 * TargetLocation.getID. add removes any entry with the same id before appending, which keeps the
 * ids unique. Every method that touches the list is synchronized on this object, so that
 * remove-then-append step cannot interleave with another call. The data is saved as a version byte
 * and a "targetInfo" list, and each TargetInfo writes and reads its own fields.
 */
package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * The TargetInfo of an item for each publishing target (stored under "targets").
 */
public class AuxTargetInfo implements AuxData
{
    private static final int VERSION = 1;

    private Vector<TargetInfo> infos = new Vector<TargetInfo>();

    public AuxTargetInfo()
    {
    }

    /** @return the information for a target, or null */
    public synchronized TargetInfo getTarget(TargetLocation target)
    {
        // A null target gives null instead of failing on getID.
        if (target == null) {
            return null;
        }
        for (TargetInfo info : infos) {
            if (info.getTargetID() == target.getID()) {
                return info;
            }
        }
        return null;
    }

    /** Adds information, replacing the one for the same target. */
    public synchronized void add(TargetInfo info)
    {
        // The old entry is removed first and the new one goes at the end, e.g. [A(1), B(2)] plus a
        // new A'(1) becomes [B(2), A'(1)].
        remove(info.getTargetID());
        infos.addElement(info);
    }

    /**
     * Removes the information of a target.
     * @return true if no information is left
     */
    public synchronized boolean remove(int targetID)
    {
        // The loop does not stop at the first match, so every entry with this id is removed.
        for (Iterator<TargetInfo> it = infos.iterator(); it.hasNext(); ) {
            if (it.next().getTargetID() == targetID) {
                it.remove();
            }
        }
        // The result reports whether the list is now empty, and it is also true when the id was
        // absent and the list was already empty.
        return infos.isEmpty();
    }

    public synchronized void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        out.writeByteVersion(VERSION);
        out.startList("targetInfo", infos.size());
        for (TargetInfo info : infos) {
            out.prepareForListItem();
            info.writeExternal(out);
        }
        out.endList();
    }

    public synchronized int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        infos = new Vector<TargetInfo>();
        int n = in.startList("targetInfo");
        for (int i = 0; i < n; i++) {
            in.prepareForListItem();
            // Each entry is a new TargetInfo filled by its own readExternal, which must read
            // exactly what TargetInfo.writeExternal wrote.
            TargetInfo info = new TargetInfo();
            info.readExternal(in);
            infos.addElement(info);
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
