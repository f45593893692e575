/*
 * Keeps a list of distinct, trimmed client-address patterns; accept rejects any address that
 * matches one of them with wildcards, and writeOn/readFrom store the list behind a version byte.
 */
package webtool.path.log;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

/**
 * The client addresses whose requests a server log analysis leaves out.
 * A pattern may end with '*' to stand for a whole address range (for
 * example "192.168.*").
 */
class IPFilters
{
    private static final int VERSION = 1;

    private Vector<String> excluded = new Vector<String>();

    IPFilters()
    {
    }

    void add(String pattern)
    {
        // Trims and drops blanks and repeats, so " 10.* " and "10.*" are stored once as "10.*".
        if (pattern != null && pattern.trim().length() > 0 && !excluded.contains(pattern.trim())) {
            excluded.addElement(pattern.trim());
        }
    }

    void remove(String pattern)
    {
        // No trimming here: the pattern must match the stored text exactly.
        excluded.removeElement(pattern);
    }

    Vector<String> getPatterns()
    {
        // Returns a copy, so callers may remove patterns while they iterate over it.
        return new Vector<String>(excluded);
    }

    /** @return true if the requests of an address are analysed */
    boolean accept(String ip)
    {
        // An entry without an address is always analysed.
        if (ip == null) {
            return true;
        }
        for (String pattern : excluded) {
            if (StringUtil.equalsWithWildCard(ip, pattern, true)) {
                return false;
            }
        }
        return true;
    }

    void writeOn(SerializationOutput out) throws IOException
    {
        out.writeByteVersion(VERSION);
        out.startList("excluded", excluded.size());
        for (String s : excluded) {
            out.prepareForListItem();
            out.writeUTF(s, "pattern");
        }
        out.endList();
    }

    static IPFilters readFrom(SerializationInput in) throws IOException
    {
        // Only version 1 is read; readFrom stores patterns as saved, bypassing the checks in add.
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        IPFilters f = new IPFilters();
        int n = in.startList("excluded");
        for (int i = 0; i < n; i++) {
            in.prepareForListItem();
            f.excluded.addElement(in.readUTF("pattern"));
        }
        in.endList();
        return f;
    }
}
