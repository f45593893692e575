/*
 * Collects RuleResult objects in insertion order in a Vector and writes them as a versioned binary
 * block or as an XML element. Every instance method is synchronized on the set, so adds from
 * several threads and a concurrent write see a consistent list.
 */
package webtool.wizard;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

/**
 * The results of the rules of one run, in the order they were added.
 */
public class RuleResultSet {

    private static final int VERSION = 1;

    private final Vector<RuleResult> results = new Vector<RuleResult>();

    public synchronized void add(RuleResult result) {
        results.add(result);
    }

    public synchronized Iterator<RuleResult> iterator() {
        // Iterates over a snapshot copy, so an add made during the iteration neither reaches the
        // caller nor breaks the fail-fast iterator.
        return new Vector<RuleResult>(results).iterator();
    }

    public synchronized int size() {
        return results.size();
    }

    public synchronized void writeOn(SerializationOutput out) throws IOException {
        // The layout is a version byte, a count, then each result in order; readFrom rejects any
        // version other than 1.
        out.writeByteVersion(VERSION);
        out.writeInt(results.size(), "resultsSize");
        for (RuleResult r : results) {
            r.writeOn(out);
        }
    }

    /**
     * Needs no lock, because the set it fills is new and not yet shared.
     */
    public static RuleResultSet readFrom(SerializationInput in) throws IOException {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new IOException("Unsupported version: " + version);
        }
        RuleResultSet set = new RuleResultSet();
        int size = in.readInt("resultsSize");
        for (int i = 0; i < size; i++) {
            set.results.add(RuleResult.readFrom(in));
        }
        return set;
    }

    /** Writes a RuleResults element holding one element per result; nothing when empty. */
    public synchronized void writeXML(Writer out, String indent) throws IOException {
        if (results.isEmpty()) {
            return;
        }
        out.write(indent + "<RuleResults>\n");
        for (RuleResult r : results) {
            r.writeXML(out, indent + "  ");
        }
        out.write(indent + "</RuleResults>\n");
    }
}
